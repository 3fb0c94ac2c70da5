/*
 * A WebView with DOM storage and, when built on an Activity, a WebViewJsBridge registered under
 * its interface name. Its own WebViewClient and chrome client pass url loading, load errors,
 * titles and progress on to the callbacks set on it. destroy() releases the bridge before the
 * WebView.
 */
package com.ll.fishreader.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's WebView: pages get the app's JS bridge (on an Activity's WebView) and the host hears
 * of titles, progress, links and load errors through its callbacks.
 */
public class FishWebView extends SafeWebView {
    /** Gets the results of activities started for the page. */
    public interface ActivityResultHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public ActivityResultHandler activityResultHandler;

    private WebChromeClientCallback webChromeClientCallback;
    private WebViewClientCallback webViewClientCallback;
    private WebViewJsBridge jsBridge;

    public FishWebView(Context context) {
        super(context);
        getSettings().setDomStorageEnabled(true);
        // Any other context leaves jsBridge null, so getJsBridge returns null and callers check
        // for it.
        if (context instanceof Activity) {
            jsBridge = new WebViewJsBridge((Activity) context);
            addJavascriptObject(jsBridge, WebViewJsBridge.INTERFACE_NAME);
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no callback this returns false, and the WebView loads the url itself.
                return webViewClientCallback != null && webViewClientCallback.shouldOverrideUrlLoading(FishWebView.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (webViewClientCallback != null) {
                    webViewClientCallback.onReceivedError(FishWebView.this, errorCode, description, failingUrl);
                }
            }
        });
        // Built on JsBridgeChromeClient so that the bridge's prompt calls are still answered and
        // its objects are still injected.
        setWebChromeClient(new JsBridgeChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (webChromeClientCallback != null) {
                    webChromeClientCallback.onReceivedTitle(FishWebView.this, title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The super call does the injection on each progress step; leaving it out would
                // leave pages without the bridge objects.
                super.onProgressChanged(view, newProgress);
                if (webChromeClientCallback != null) {
                    webChromeClientCallback.onProgressChanged(FishWebView.this, newProgress);
                }
            }
        });
    }

    public void setWebChromeClientCallback(WebChromeClientCallback callback) {
        this.webChromeClientCallback = callback;
    }

    public void setWebviewClientCallback(WebViewClientCallback callback) {
        this.webViewClientCallback = callback;
    }

    /** The bridge of this page, or null when the WebView is not an Activity's. */
    public WebViewJsBridge getJsBridge() {
        return jsBridge;
    }

    @Override
    public void destroy() {
        // The bridge is released first, while the WebView still exists.
        if (jsBridge != null) {
            jsBridge.destroy();
        }
        super.destroy();
    }
}
