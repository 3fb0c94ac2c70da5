/*
 * Shows the thank-you layout and dismisses itself when its OK button is tapped. The content is set
 * in onCreate, so the button exists only once the dialog is shown.
 */
package com.ll.fishreader.tip.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.ll.paofureader.R;

/**
 * Thanks the reader for a tip.
 */
public class PaySuccessDialog extends Dialog {
    public PaySuccessDialog(Activity activity, String bookId, String page) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip_pay_success);
        findViewById(R.id.tip_pay_success_ok).setOnClickListener(v -> dismiss());
    }
}
