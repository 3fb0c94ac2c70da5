/*
 * Lets the reader tick interest tags built from the store's category lists, then submits the
 * ticked names. processLogic asks BookSortPresenter for the categories. finishSorts merges the
 * male and female lists into distinct names and rebuilds one CheckBox per name, which it keeps in
 * tags. submit joins the ticked names with commas and sends them through ModulationRepository.
 * Only on success does it store PREF_INTEREST_TAG_SET as true and close the screen; a failure
 * shows the load-error toast and leaves the ticks as they are.
 */
package com.ll.fishreader.ui.activity;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.model.bean.BookSortBean;
import com.ll.fishreader.model.bean.sort.BookSortPackage;
import com.ll.fishreader.modulation.model.remote.ModulationRepository;
import com.ll.fishreader.presenter.BookSortPresenter;
import com.ll.fishreader.presenter.contract.BookSortContract;
import com.ll.fishreader.ui.base.BaseMVPActivity;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.paofureader.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The reader's interests: the store's categories to tick. The ticked ones are reported to the
 * server; once it has them the preference "user_interest_tag_set" is set, which hides the store's
 * interest card.
 */
public class PreferenceChoiceActivity extends BaseMVPActivity<BookSortContract.Presenter>
        implements BookSortContract.View {
    public static final String PREF_INTEREST_TAG_SET = "user_interest_tag_set";

    private LinearLayout tagsLl;
    private final List<CheckBox> tags = new ArrayList<>();

    @Override
    protected int getContentId() {
        return R.layout.activity_preference_choice;
    }

    @Override
    protected BookSortContract.Presenter bindPresenter() {
        return new BookSortPresenter();
    }

    @Override
    protected void initWidget() {
        ((TextView) findViewById(R.id.store_title)).setText(R.string.store_preference_title);
        tagsLl = findViewById(R.id.preference_tags);
    }

    @Override
    protected void initClick() {
        findViewById(R.id.store_back).setOnClickListener(v -> finish());
        findViewById(R.id.preference_done).setOnClickListener(v -> submit());
    }

    @Override
    protected void processLogic() {
        mPresenter.loadSorts();
    }

    @Override
    public void finishSorts(BookSortPackage sorts) {
        List<String> names = new ArrayList<>();
        // Male names come first, then female names not already seen, so a name found in both lists
        // appears once, at its place in the male list. A null list is skipped.
        for (List<BookSortBean> list : Arrays.asList(sorts.getMale(), sorts.getFemale())) {
            if (list != null) {
                for (BookSortBean sort : list) {
                    if (!names.contains(sort.getName())) {
                        names.add(sort.getName());
                    }
                }
            }
        }
        // The views and tags are cleared together, so if categories arrive again the shown
        // CheckBoxes and the ones submit reads stay the same set.
        tagsLl.removeAllViews();
        tags.clear();
        for (String name : names) {
            CheckBox tag = new CheckBox(this);
            tag.setText(name);
            tags.add(tag);
            tagsLl.addView(tag);
        }
    }

    private void submit() {
        List<String> chosen = new ArrayList<>();
        for (CheckBox tag : tags) {
            if (tag.isChecked()) {
                // The CheckBox's own label is what gets sent, so the submitted names are exactly
                // the category names shown.
                chosen.add(tag.getText().toString());
            }
        }
        // With nothing ticked, the button does nothing: no request, no preference write, and the
        // screen stays open.
        if (chosen.isEmpty()) {
            return;
        }
        addDisposable(ModulationRepository.getInstance()
                .upgradeUserInterestTagInfo(TextUtils.join(",", chosen))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    SharedPrefs.getInstance().putBoolean(PREF_INTEREST_TAG_SET, true);
                    finish();
                }, e -> showError()));
    }

    @Override
    public void showError() {
        ToastUtils.show(getString(R.string.store_load_error));
    }

    @Override
    public void complete() {
    }
}
