/*
 * Shows a two-button dialog fragment whose title, text and confirm listener are stored through
 * setters before show and read once when onCreateView builds the view. createView is shared with
 * BottomPopupDialog and ExitDialog, which inflate the same layout and wire its
 * core_dialog_positive and core_dialog_negative buttons themselves.
 */
package com.ll.fishreader.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ll.paofureader.R;

/**
 * A centred question with cancel and confirm. Cancel closes it; confirm calls the listener.
 */
public class ActionDialog extends DialogFragment {
    private String title;
    private String content;
    /**
     * May be null; confirm then does nothing and the dialog stays open. A set listener decides for
     * itself whether to dismiss.
     */
    private View.OnClickListener confirmListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void show(FragmentManager manager) {
        // The class's simple name is used as the fragment tag.
        show(manager, getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the title and content fields as they are when the view is built; setting them
        // later does not change a view that already exists.
        View view = createView(this, inflater, container, title, content);
        view.findViewById(R.id.core_dialog_negative).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.core_dialog_positive).setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        });
        return view;
    }

    /** The dialog's view (dialog_core_action) with its title and text; no window title. */
    static View createView(DialogFragment dialog, LayoutInflater inflater, ViewGroup container,
                           String title, CharSequence content) {
        // getDialog is null when the fragment is shown without a dialog. The no-title feature has
        // to be requested before the dialog sets its content.
        if (dialog.getDialog() != null) {
            dialog.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_core_action, container, false);
        ((TextView) view.findViewById(R.id.core_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.core_dialog_content)).setText(content);
        return view;
    }
}
