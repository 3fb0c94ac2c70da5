package com.ll.fishreader.webview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

/**
 * Prepares the app's web pages at start: cookies are kept, since the sign-in session lives in them
 * and the pages share it with the app's requests.
 */
public class WebViewHelper {

    public static void init(Context context, @Nullable ValueCallback<Boolean> callback) {
        CookieManager.getInstance().setAcceptCookie(true);
        if (callback != null) {
            callback.onReceiveValue(true);
        }
    }
}
