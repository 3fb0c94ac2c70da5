/*
 * Callbacks for page title updates and loading progress from a FishWebView.
 */
package com.ll.fishreader.webview;

public interface WebChromeClientCallback {
    public void onReceivedTitle(FishWebView webView, String title);
    public void onProgressChanged(FishWebView webView, int newProgress);
}
