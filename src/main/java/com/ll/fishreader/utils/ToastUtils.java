package com.ll.fishreader.utils;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtils {
    public static void show(String message) {
        com.ll.fishreader.library.bookparser.util.ToastUtils.showToast(message, AppUtils.getContext());
    }
}
