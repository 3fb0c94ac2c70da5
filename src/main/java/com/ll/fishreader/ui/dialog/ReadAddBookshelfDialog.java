/*
 * Shows a dialog that a tap outside does not close and hands the choice to Callback. Each button
 * dismisses first and then calls onConfirm or onCancel, so the callback runs with the dialog
 * already gone; the back key still closes it without calling either method.
 */
package com.ll.fishreader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.ll.paofureader.R;

/**
 * Asked when leaving a book that is not on the shelf: add it, or leave without it.
 */
public class ReadAddBookshelfDialog extends Dialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Both buttons call it without a null check, so it must not be null.
     */
    private final Callback callback;

    public ReadAddBookshelfDialog(Activity activity, String bookId, Callback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_add_bookshelf);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.read_add_bookshelf_confirm).setOnClickListener(v -> {
            dismiss();
            callback.onConfirm();
        });
        findViewById(R.id.read_add_bookshelf_cancel).setOnClickListener(v -> {
            dismiss();
            callback.onCancel();
        });
    }
}
