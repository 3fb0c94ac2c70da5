package com.ll.fishreader.webview.event;

/**
 * Posted when an in-app web page opened for a result finishes.
 */
public class WebViewResultEvent {
    private final int requestCode;
    private final int resultCode;

    public WebViewResultEvent(int requestCode, int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
