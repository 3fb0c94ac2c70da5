/*
 * Shows a short toast from any thread by posting it to a handler on the main looper; the context
 * is held until the posted runnable runs.
 */
package com.ll.fishreader.library.bookparser.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  public static void showToast(final String message, final Context context) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      }
    });
  }
}
