/*
 * Puts plain text, labelled "text", on the system clipboard through the stored app context. It
 * does nothing when the clipboard service is unavailable.
 */
package com.ll.fishreader.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
    public static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) AppUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
