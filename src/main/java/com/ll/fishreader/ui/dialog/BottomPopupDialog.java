/*
 * Builds a dialog fragment in builder style: the setters return this for chaining and store the
 * texts and listeners, onCreateView builds the view through ActionDialog.createView and wires both
 * buttons with bindButton, and onStart moves the window to the bottom edge at full width. Calling
 * a button setter again overwrites the earlier text and listener.
 */
package com.ll.fishreader.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.ll.paofureader.R;

/**
 * A message at the bottom of the screen with up to two buttons. setMessage and setContent are one
 * text, setPositiveButton and setButton one button; without a negative button only one shows.
 */
public class BottomPopupDialog extends DialogFragment {
    private String title;
    private CharSequence content;
    private String positiveText;
    /**
     * Called with the dialog and BUTTON_POSITIVE; when it is null, the button only dismisses.
     */
    private DialogInterface.OnClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public BottomPopupDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public BottomPopupDialog setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public BottomPopupDialog setMessage(String message) {
        return setContent(message);
    }

    public BottomPopupDialog setButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public BottomPopupDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        return setButton(text, listener);
    }

    public BottomPopupDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // content is a CharSequence, so styled text reaches the content view as given.
        View view = ActionDialog.createView(this, inflater, container, title, content);
        bindButton(view.findViewById(R.id.core_dialog_positive), positiveText, positiveListener,
                DialogInterface.BUTTON_POSITIVE);
        bindButton(view.findViewById(R.id.core_dialog_negative), negativeText, negativeListener,
                DialogInterface.BUTTON_NEGATIVE);
        return view;
    }

    private void bindButton(Button button, String text, DialogInterface.OnClickListener listener, int which) {
        // A null text hides the button with GONE, which also frees its space; an empty string
        // still shows an empty button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                // A set listener replaces the default dismiss, so it has to dismiss the dialog
                // itself if the dialog should close.
                listener.onClick(getDialog(), which);
            } else {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog does; getDialog is null when the fragment is
        // shown without a dialog.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width and content height, so the dialog spans the bottom edge instead of
            // keeping the default centred width.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
