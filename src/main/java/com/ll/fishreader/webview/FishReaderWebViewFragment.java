/*
 * A WebViewSimpleFragment that tells an optional listener each time its user-visible hint changes.
 * It also prefixes its page name with the from text it was built with.
 */
package com.ll.fishreader.webview;

/**
 * A web page tab: it tells its listener when it becomes the shown tab or stops being it.
 */
public class FishReaderWebViewFragment extends WebViewSimpleFragment {

    public interface PageStateListener {
        void onPageStateChanged(boolean active);
    }

    private String from;
    private PageStateListener pageStateListener;

    public FishReaderWebViewFragment() {
    }

    public FishReaderWebViewFragment(String from) {
        this.from = from;
    }

    public void setPageStateListener(PageStateListener listener) {
        this.pageStateListener = listener;
    }

    public void loadUrl(String url) {
        setUrl(url);
    }

    /** Loads the shown page again. */
    public void refreshPage() {
        FishWebView webView = getWebView();
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected String getCurPageName() {
        // For example, from "home" and a base name "web" give "home_web"; without from, the base
        // name is used as it is.
        return from != null ? from + "_" + super.getCurPageName() : super.getCurPageName();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The listener gets the same flag after the base class has handled it.
        if (pageStateListener != null) {
            pageStateListener.onPageStateChanged(isVisibleToUser);
        }
    }
}
