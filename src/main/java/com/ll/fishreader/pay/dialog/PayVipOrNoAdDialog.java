/*
 * Builds a two-button dialog fragment that forwards a tap on "become VIP" or "watch a video" to a
 * Listener. Call setListener before showing it.
 */
package com.ll.fishreader.pay.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.ll.paofureader.R;

/**
 * Two ways to read without ads: become a VIP, or watch a rewarded video.
 */
public class PayVipOrNoAdDialog extends DialogFragment {

    public interface Listener {
        void onVipClick();

        void onVideoClick();
    }

    /**
     * Kept in a plain field, so it is null in a fragment the system recreates. The buttons then
     * just close the dialog.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        // Shows the dialog under a fixed tag, so the fragment can be found again by that tag.
        show(manager, "PayVipOrNoAdDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pay_no_ad_title)
                .setPositiveButton(R.string.pay_no_ad_vip, (dialog, which) -> {
                    if (listener != null) {
                        listener.onVipClick();
                    }
                })
                .setNegativeButton(R.string.pay_no_ad_video, (dialog, which) -> {
                    if (listener != null) {
                        listener.onVideoClick();
                    }
                })
                .create();
    }
}
