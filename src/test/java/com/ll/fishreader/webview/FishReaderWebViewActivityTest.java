/*
 * Robolectric tests for FishReaderWebViewActivity. They point UrlConfig at a StubServer through a
 * system property, open the activity with a url extra, and play the browser's part by calling the
 * WebView's shadowed clients by hand. One test fetches the real page over HTTP and feeds its title
 * and progress to the chrome client. The other reports a connection error and checks the failure
 * overlay and the result event posted when back closes the page. The property is set before each
 * activity is built and cleared afterwards, so UrlConfig URLs point at the running server only
 * within a test.
 */
package com.ll.fishreader.webview;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.fishreader.webview.event.WebViewResultEvent;
import com.ll.paofureader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FishReaderWebViewActivityTest {
    private final StubServer server = new StubServer();

    @Before
    public void startServer() throws Exception {
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    private static FishReaderWebViewActivity open(Intent intent) {
        // setup drives create, start and resume; idling the main looper then runs the tasks posted
        // meanwhile, so the fragment and its web view are in place before the lookups below.
        ActivityController<FishReaderWebViewActivity> controller = Robolectric.buildActivity(FishReaderWebViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static FishWebView webViewOf(FishReaderWebViewActivity activity) {
        // The WebView belongs to the WebViewSimpleFragment in R.id.web_container; the cast throws
        // if another fragment is there.
        return ((WebViewSimpleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.web_container)).getWebView();
    }

    /** What the loading overlay says, or null when the page shows. */
    private static String loadingText(FishReaderWebViewActivity activity) {
        // Depends on a fixed view tree: the container's first child is the overlay, its second
        // child is the loading group, and that group's second child is the message TextView.
        View overlay = ((android.view.ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        android.view.ViewGroup loading = (android.view.ViewGroup) ((android.view.ViewGroup) overlay).getChildAt(1);
        return loading.getVisibility() == View.VISIBLE ? ((TextView) loading.getChildAt(1)).getText().toString() : null;
    }

    @Test
    public void loadsThePageFromTheServerAndShowsItsTitleAndProgress() throws Exception {
        FishReaderWebViewActivity activity = open(new Intent().putExtra("url", UrlConfig.getWelfareUrl()));
        FishWebView webView = webViewOf(activity);
        // The shadow WebView loads nothing; it only records the last URL passed to loadUrl, which
        // the test fetches itself below.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(UrlConfig.getWelfareUrl(), url);
        assertEquals(activity.getString(R.string.webview_fragment_progress_loading), loadingText(activity));

        // The browser's part: fetch the page, then report progress and its title.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page.body().string());
            assertTrue(title.find());
            // Progress 50 must show the progress bar; the call with 100 below must hide it again
            // and remove the loading overlay.
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.web_progress).getVisibility());
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.group(1));
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        }

        // The title bar must show the text passed to onReceivedTitle, which came from the served
        // page's title tag.
        assertEquals("福利中心", ((TextView) activity.findViewById(R.id.web_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.web_progress).getVisibility());
        assertEquals(null, loadingText(activity));
    }

    @Test
    public void aFailedLoadShowsTheFailureAndBackClosesThePageWithItsResult() {
        FishReaderWebViewActivity activity = open(new Intent().putExtra("url", UrlConfig.getFindUrl()).putExtra("request_code", 999));
        FishWebView webView = webViewOf(activity);
        // The server is stopped so nothing could load the page; the error is then reported by hand
        // for the page's own URL.
        server.stop();
        List<WebViewResultEvent> results = new ArrayList<>();
        // The subscription must exist before back is pressed, or the result event posted on
        // closing would be missed.
        EventBus.getInstance().ofType(WebViewResultEvent.class).subscribe(results::add);

        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", UrlConfig.getFindUrl());

        assertEquals(activity.getString(R.string.webview_fragment_progress_failed), loadingText(activity));
        // Back on a failed page must finish the activity and post exactly one WebViewResultEvent
        // carrying the request_code extra, 999 here.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, results.size());
        assertEquals(999, results.get(0).getRequestCode());
    }
}
