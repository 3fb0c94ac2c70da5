/*
 * Hosts a FishWebView that is built lazily, the first time the fragment is visible and its views
 * exist, and then loads the stored URL. Until the page reaches 80 percent progress, a loading view
 * covers the web container; certain load errors switch that view to a failure message instead.
 * Title, progress, URL-override and error callbacks pass through internal wrappers that update the
 * loading state and then forward to the optional outer callbacks. onDestroy tears the web view
 * down and resets initialization, so a new view would trigger a fresh build.
 */
package com.ll.fishreader.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ll.fishreader.ui.base.BaseReportFragment;
import com.ll.fishreader.widget.common.loading.CommonLoadingView;
import com.ll.paofureader.R;

/**
 * The view is built in code in onCreateView, which is why getLayoutId returns 0.
 */
public class WebViewSimpleFragment extends BaseReportFragment implements View.OnClickListener {

    public static final String ARG_WEB_URL = "web_url";

    private FishWebView webView;

    private String url;
    private FrameLayout container;
    private CommonLoadingView loadingView;

    /**
     * Set once the loading view has been dismissed or an error shown, so later progress reports
     * cannot change the state again. loadUrl resets it for each load.
     */
    private boolean progressComplete = false;

    /**
     * Guards initWebPage so the web view is created once per fragment life.
     */
    private boolean initialized = false;

    private WebChromeClientCallback webChromeClientCallback;
    private WebViewClientCallback webViewClientCallback;

    public FishWebView getWebView() {
        return webView;
    }

    public void setWebChromeClientCallback(WebChromeClientCallback callback) {
        this.webChromeClientCallback = callback;
    }

    public void setWebViewClientCallback(WebViewClientCallback callback) {
        this.webViewClientCallback = callback;
    }

    /**
     * If the web view already exists the URL loads at once; otherwise it is stored and loaded when
     * initWebPage runs.
     */
    public void setUrl(String url) {
        this.url = url;
        loadUrl();
    }

    /**
     * The loading view is added after the container, so it is drawn on top.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        FrameLayout rootView = new FrameLayout(getActivity());
        this.container = new FrameLayout(getActivity());

        loadingView = (CommonLoadingView) createLoadingView(inflater, container, savedInstanceState);


        rootView.addView(this.container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The container stays hidden until the first load reaches the progress threshold.
        this.container.setVisibility(View.GONE);

        if (loadingView != null) {
            rootView.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        return rootView;
    }

    public View createLoadingView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new CommonLoadingView(inflater.getContext());
    }

    /**
     * A missing or empty argument keeps any URL set earlier through setUrl.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String url = bundle.getString(ARG_WEB_URL);
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fragments outside a pager keep the default visible hint of true, so they initialize on
        // their first resume.
        if (getUserVisibleHint() && !initialized) {
            initWebPage();
        }

        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    /**
     * Clearing initialized lets the web view be built again if the fragment is reused.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
            initialized = false;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * In a pager the hint can arrive before onCreateView. initWebPage then returns on the null
     * container, and onResume retries.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !initialized) {
            initWebPage();
        }
    }

    /**
     * initialized is set only once the container exists, so an early call can be retried later.
     */
    private void initWebPage() {
        if (initialized) {
            return;
        }

        if (container == null) {
            return;
        }

        initialized = true;
        createWebView();

        loadUrl();
    }

    /**
     * Three states: loading shows the spinner with the loading title, error shows it with the
     * failed title, and done hides it and shows the container. The method does nothing when
     * detached or when there is no loading view.
     */
    private void updateLoadingState(boolean loading, boolean error) {
        if (getActivity() == null) {
            return;
        }

        if (loadingView == null) {
            return;
        }

        if (loading && !error) {
            container.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setLoadingTitle(getString(R.string.webview_fragment_progress_loading));
        } else if (error) {
            container.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setLoadingTitle(getString(R.string.webview_fragment_progress_failed));
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            container.setVisibility(View.VISIBLE);
        }
    }

    private void createWebView() {
        try {
            webView = new FishWebView(getActivity());
            webView.setWebChromeClientCallback(new WebChromeClientCallback() {
                @Override
                public void onReceivedTitle(FishWebView webView, String title) {
                    if (webChromeClientCallback != null) {
                        webChromeClientCallback.onReceivedTitle(webView, title);
                    }
                }

                @Override
                public void onProgressChanged(FishWebView webView, int newProgress) {
                    // The page is revealed at 80 percent, before it has fully loaded, and only
                    // once per load.
                    if (newProgress >= 80 && !progressComplete) {
                        progressComplete = true;
                        updateLoadingState(false, false);
                    }
                    if (webChromeClientCallback != null) {
                        webChromeClientCallback.onProgressChanged(webView, newProgress);
                    }
                }


            });
            webView.setWebviewClientCallback(new WebViewClientCallback() {
                @Override
                public boolean shouldOverrideUrlLoading(FishWebView webView, String url) {
                    if (webViewClientCallback != null) {
                        return webViewClientCallback.shouldOverrideUrlLoading(webView, url);
                    }
                    return false;
                }


                @Override
                public void onReceivedError(FishWebView view, int errorCode, String description, String failingUrl) {
                    if (!TextUtils.isEmpty(failingUrl)) {
                        // Only these connection and URL error codes, with a non-empty failing URL,
                        // switch to the failure screen; any other code is only forwarded. Setting
                        // progressComplete keeps later progress from hiding the error.
                        if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION || errorCode == WebViewClient.ERROR_IO || errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                                errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_UNKNOWN || errorCode == WebViewClient.ERROR_BAD_URL) {
                            progressComplete = true;
                            updateLoadingState(true, true);
                        }
                    }

                    if (webViewClientCallback != null) {
                        webViewClientCallback.onReceivedError(view, errorCode, description, failingUrl);
                    }
                }
            });
            // If building the WebView throws a RuntimeException, the host activity is finished
            // because the fragment cannot work without it.
            container.addView(webView);
        } catch (RuntimeException e) {
            //上方WebView初始化时，可能抛出异常，需做好兼容
            if (getActivity() != null && !getActivity().isFinishing()) {
                //webview初始化不了，打开的fragment页也没法使用，所以finish
                getActivity().finish();
            }
            
        }
    }

    /**
     * Does nothing until the web view exists and a URL is set.
     */
    private void loadUrl() {
        if (webView == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Reset before loading so the 80 percent check fires again for this page.
        progressComplete = false;
        webView.loadUrl(url);
        updateLoadingState(true, false);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Forwards results to the web view's activityResultHandler when one is set, for example for
     * file choosers it started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null && null != webView.activityResultHandler) {
            webView.activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
