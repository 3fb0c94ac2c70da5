/*
 * Hosts a full-screen WebView for the URL in the launching Intent. Before anything loads, it
 * records the time of opening in NoticePolicy's preferences. The back key steps through the page
 * history before it leaves.
 */
package com.ll.fishreader.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ll.fishreader.broadcast.notice.NoticePolicy;
import com.ll.fishreader.utils.SharedPrefs;

/**
 * The information-flow page opened on unlock (extra "url"). Opening it counts as today's showing
 * for NoticePolicy.
 */
public class InformationFlowWebViewActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores epoch milliseconds under KEY_LAST_SHOW_TIME. This write runs on every onCreate,
        // including when the activity is re-created.
        SharedPrefs.getInstance().putLong(NoticePolicy.PREF_NAME, NoticePolicy.KEY_LAST_SHOW_TIME, System.currentTimeMillis());
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
