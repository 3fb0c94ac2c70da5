/*
 * Reuses the card layout but turns the more link into a fixed interest link. Its text is set after
 * the base class finds the view, it shows whenever the header does, and a tap starts
 * PreferenceChoiceActivity.
 */
package com.ll.fishreader.modulation.view.impl;

import android.content.Intent;

import com.ll.fishreader.modulation.view.base.ContainerCardBase;
import com.ll.fishreader.ui.activity.PreferenceChoiceActivity;
import com.ll.paofureader.R;

/**
 * The reading-interest card: its link opens the interest choice.
 */
public class ContainerCard7121 extends ContainerCardBase {

    @Override
    public void initView() {
        super.initView();
        moreTv.setText(R.string.store_card_set_interest);
    }

    @Override
    protected boolean hasMore() {
        return true;
    }

    @Override
    protected void onMoreClick() {
        context.startActivity(new Intent(context, PreferenceChoiceActivity.class));
    }
}
