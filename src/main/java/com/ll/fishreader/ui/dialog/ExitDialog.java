/*
 * Decides and shows the exit prompt. shouldShow compares today's date, formatted as yyyy-MM-dd,
 * with the date saved in SharedPrefs, and showDialog saves today's date before showing, so the
 * prompt appears at most once per calendar day of the device clock. The caller sets the style and
 * message before showDialog; a message that arrives later is applied with refreshContent, which
 * needs the view that the immediate transaction has just built.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.utils.DateFormatter;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.paofureader.R;

/**
 * Asks before leaving the app, once a day; other back presses leave the usual way. Style 2 stacks
 * the buttons, style 0 puts them side by side. Confirming finishes the screen.
 */
public class ExitDialog extends DialogFragment {
    /**
     * The saved value is the last day the dialog was shown, stored as yyyy-MM-dd text.
     */
    private static final String KEY_LAST_SHOWN = "exit_dialog_last_shown";

    private int exitStyle;
    private String message;

    /**
     * True whenever the saved text differs from today's, for example when the dialog was last
     * shown on an earlier day.
     */
    public static boolean shouldShow() {
        return !today().equals(SharedPrefs.getInstance().getString(KEY_LAST_SHOWN));
    }

    public void setExitStyle(int exitStyle) {
        this.exitStyle = exitStyle;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void showDialog(FragmentManager manager) {
        // Saved before show, so the day counts as shown even if the dialog is then dismissed
        // without a choice.
        SharedPrefs.getInstance().putString(KEY_LAST_SHOWN, today());
        show(manager, "ExitDialog");
        // Runs the show transaction now, so the dialog's view already exists when refreshContent
        // is called right after this.
        manager.executePendingTransactions();
    }

    /** Puts the message set after showing into the dialog. */
    public void refreshContent() {
        View view = getView();
        // Does nothing before the view exists or while no message is set; before showing,
        // setMessage alone is enough, because onCreateView reads it.
        if (view != null && message != null) {
            ((TextView) view.findViewById(R.id.core_dialog_content)).setText(message);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = ActionDialog.createView(this, inflater, container, getString(R.string.exit_dialog_title),
                message != null ? message : getString(R.string.exit_dialog_message));
        Button exit = view.findViewById(R.id.core_dialog_positive);
        exit.setText(R.string.exit_dialog_exit);
        exit.setOnClickListener(v -> {
            dismiss();
            // getActivity is null once the fragment has been detached, so the finish is skipped
            // then.
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.core_dialog_negative).setOnClickListener(v -> dismiss());
        // Any other style value keeps the arrangement the layout already has.
        if (exitStyle == 2) {
            // Stacking assumes the positive button's parent is a LinearLayout holding the buttons;
            // each child gets full width and content height, so they stack evenly.
            LinearLayout buttons = (LinearLayout) exit.getParent();
            buttons.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                buttons.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        return view;
    }

    private static String today() {
        return DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd");
    }
}
