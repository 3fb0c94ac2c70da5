/*
 * Parses HTML into styled text, passing the legacy mode flag from API 24 on and using the
 * one-argument call before that.
 */
package com.ll.fishreader.library.bookparser.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {
  public static Spanned toSpanned(String html) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    } else {
      return Html.fromHtml(html);
    }
  }
}
