package com.ll.fishreader.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class DialogUtils {
    /** Shows the dialog unless the screen has already saved its state. */
    public static void show(FragmentManager manager, DialogFragment dialog) {
        if (manager == null || manager.isStateSaved()) {
            return;
        }
        dialog.show(manager, dialog.getClass().getSimpleName());
    }
}
