/*
 * Host callbacks for url loading and load errors, handed the FishWebView that raised them.
 */
package com.ll.fishreader.webview;

public interface WebViewClientCallback {
    boolean shouldOverrideUrlLoading(FishWebView webView, String url);

    void onReceivedError(FishWebView webView, int errorCode, String description, String failingUrl);
}
