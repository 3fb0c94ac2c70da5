/*
 * Offers a male and a female button. A tap stores the chosen code in preferences, reports it
 * together with CommonUtils.getM2, and closes the screen.
 */
package com.ll.fishreader.ui.activity;

import android.widget.TextView;

import com.ll.fishreader.modulation.model.remote.ModulationRepository;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.utils.CommonUtils;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.paofureader.R;

/**
 * The reader's gender choice: kept as the preference "sex" ("1" male, "2" female), which the store
 * opens its channel by, and reported to the server.
 */
public class SexChoiceActivity extends BaseRxActivity {
    public static final String PREF_SEX = "sex";
    public static final String MALE = "1";
    public static final String FEMALE = "2";

    @Override
    protected int getContentId() {
        return R.layout.activity_sex_choice;
    }

    @Override
    protected void initWidget() {
        ((TextView) findViewById(R.id.store_title)).setText(R.string.store_sex_title);
    }

    @Override
    protected void initClick() {
        findViewById(R.id.store_back).setOnClickListener(v -> finish());
        findViewById(R.id.sex_choice_male).setOnClickListener(v -> choose(MALE));
        findViewById(R.id.sex_choice_female).setOnClickListener(v -> choose(FEMALE));
    }

    private void choose(String sex) {
        // The preference is written before the report, so the stored choice does not depend on how
        // the report turns out.
        SharedPrefs.getInstance().putString(PREF_SEX, sex);
        // No result of this call is read, and the screen closes right after it.
        ModulationRepository.getInstance().upgradeSexInfo(sex, CommonUtils.getM2(this));
        finish();
    }
}
