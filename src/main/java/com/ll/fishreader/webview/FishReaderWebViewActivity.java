/*
 * Hosts one web page in a fragment and shows the page's title and load progress. start() puts the
 * url and any extra arguments in the intent and hands it to UrlRouter. onCreate reuses the
 * fragment that the fragment manager restored, or adds one built with that url, and registers this
 * activity for the page's title and progress. Back first honours the force-close extra, then lets
 * the page's JS bridge keep the press, then steps back in history; finish() posts the result event
 * when a request code was given.
 */
package com.ll.fishreader.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.ui.base.BaseReportActivity;
import com.ll.fishreader.webview.event.WebViewResultEvent;
import com.ll.paofureader.R;

/**
 * An in-app web page with its title and load progress. Extras: "url"; optional
 * "force_close_when_backpress" (back closes the page at once) and "request_code" (a
 * WebViewResultEvent with it is posted when the page closes).
 */
public class FishReaderWebViewActivity extends BaseReportActivity implements WebChromeClientCallback {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_FORCE_CLOSE = "force_close_when_backpress";
    private static final String EXTRA_REQUEST_CODE = "request_code";

    private WebViewSimpleFragment fragment;
    private TextView titleView;
    private ProgressBar progressBar;

    public static void start(Context context, String url) {
        start(context, url, null);
    }

    public static void start(Context context, String url, @Nullable Bundle args) {
        Intent intent = new Intent(context, FishReaderWebViewActivity.class).putExtra(EXTRA_URL, url);
        if (args != null) {
            // Added after the url, so an args bundle with its own "url" key replaces it.
            intent.putExtras(args);
        }
        UrlRouter.startActivity(context, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fish_reader_web_view);
        titleView = findViewById(R.id.web_title);
        progressBar = findViewById(R.id.web_progress);
        findViewById(R.id.web_back).setOnClickListener(v -> onBackPressed());

        // After a recreation the fragment manager has already restored the fragment in this
        // container, so it is reused instead of adding a second one.
        fragment = (WebViewSimpleFragment) getSupportFragmentManager().findFragmentById(R.id.web_container);
        if (fragment == null) {
            fragment = new WebViewSimpleFragment();
            Bundle args = new Bundle();
            args.putString(WebViewSimpleFragment.ARG_WEB_URL, getIntent().getStringExtra(EXTRA_URL));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.web_container, fragment).commit();
        }
        // Set on both paths, so a restored fragment also reports to this activity.
        fragment.setWebChromeClientCallback(this);
    }

    @Override
    public void onReceivedTitle(FishWebView webView, String title) {
        titleView.setText(title);
    }

    @Override
    public void onProgressChanged(FishWebView webView, int newProgress) {
        progressBar.setProgress(newProgress);
        // For example, 40 shows the bar at 40 and 100 hides it.
        progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    /** Back in the page's history, or closes the page when there is none. */
    public void goBack() {
        FishWebView webView = fragment.getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        FishWebView webView = fragment.getWebView();
        // Force close skips both the page's history and the bridge.
        if (getIntent().getBooleanExtra(EXTRA_FORCE_CLOSE, false)) {
            finish();
        } else if (webView == null || webView.getJsBridge() == null || !webView.getJsBridge().interceptBackPress) {
            goBack();
        }
    }

    @Override
    public void finish() {
        // Every finish, including the one from goBack, posts RESULT_CANCELED. The 0 default is
        // never used, since the extra was checked first.
        if (getIntent().hasExtra(EXTRA_REQUEST_CODE)) {
            EventBus.getInstance().post(new WebViewResultEvent(getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0), RESULT_CANCELED));
        }
        super.finish();
    }
}
