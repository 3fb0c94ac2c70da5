/*
 * The constructor does the whole load in a fixed order. It fetches the HTML, builds a Rhino scope
 * with window, prompt and a document whose title setter calls the chrome client, and reports
 * progress 30. It then runs any script the app already sent, runs each inline script block, sets
 * the title from the title tag, reports 100 and runs sent scripts again. Afterwards tests drive
 * the page through click, clickForResult and waitFor, which keep evaluating each new script the
 * shadow records from the app. Context.enter binds the Rhino context to the calling thread, so
 * close must run on that same thread, as try-with-resources does.
 */
package com.ll.fishreader.webview;

import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the browser for a FishWebView: fetches the page the app told it to load (with the app's
 * cookies), reports its progress and title to the WebView's clients, and runs its scripts (Rhino)
 * with the scripts the app injects, prompt() answered by the WebView's chrome client and the
 * scripts the app sends back (the JS callbacks).
 */
final class WebPage implements AutoCloseable {
    /**
     * DOTALL lets a script block span several lines; the lazy group stops at the first closing
     * tag.
     */
    private static final Pattern SCRIPT = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL);
    /**
     * click uses only the first onclick attribute, and its value cannot contain a double quote.
     */
    private static final Pattern ONCLICK = Pattern.compile("onclick=\"([^\"]*)\"");

    private final FishWebView webView;
    private final ShadowWebView shadow;
    private final WebChromeClient chrome;
    private final Context cx;
    private final Scriptable scope;
    private final String html;
    /**
     * Holds the last app script that was run, compared by reference in runSentScripts.
     */
    private String lastScript;
    /**
     * Package-visible so tests can read the latest title and set it to null to detect later
     * updates.
     */
    String title;

    WebPage(FishWebView webView) throws IOException {
        this.webView = webView;
        this.shadow = shadowOf(webView);
        this.chrome = shadow.getWebChromeClient();
        String url = shadow.getLastLoadedUrl();
        Request.Builder request = new Request.Builder().url(url);
        // Sends the cookies the app stored for this URL with the request.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            html = response.body().string();
        }
        cx = Context.enter();
        // Level -1 makes Rhino interpret scripts instead of compiling them to bytecode.
        cx.setOptimizationLevel(-1);
        scope = cx.initStandardObjects();
        // window is the global scope itself, so window.x and a bare x name the same property.
        ScriptableObject.putProperty(scope, "window", scope);
        ScriptableObject.putProperty(scope, "prompt", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // The receiver runs when the chrome client confirms or cancels; on cancel, or if
                // the client never answers, the slot stays null and prompt returns null to the
                // script.
                String[] answer = new String[1];
                JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
                // The answer is read only after onJsPrompt returns, so a client that answers later
                // on another thread has no effect on this call's result.
                chrome.onJsPrompt(webView, url, Context.toString(args[0]), "", result);
                return answer[0];
            }
        });
        ScriptableObject.putProperty(scope, "__title", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                title = Context.toString(args[0]);
                chrome.onReceivedTitle(webView, title);
                return null;
            }
        });
        // The setter sends every assignment to document.title, from page scripts or from the
        // constructor, through __title to the chrome client.
        eval("var document = { set title(v) { __title(v); } };");
        chrome.onProgressChanged(webView, 30);
        // Runs any script the app sent while it was setting up, before the page's own scripts.
        runSentScripts();
        Matcher script = SCRIPT.matcher(html);
        while (script.find()) {
            eval(script.group(1));
        }
        Matcher pageTitle = Pattern.compile("<title>(.*?)</title>").matcher(html);
        if (pageTitle.find()) {
            // JSONObject.quote turns the title into a valid JavaScript string literal, escaping
            // quotes and backslashes.
            eval("document.title = " + org.json.JSONObject.quote(pageTitle.group(1)) + ";");
        }
        chrome.onProgressChanged(webView, 100);
        runSentScripts();
    }

    /** Taps the page's button and waits for the page to show the result as its title. */
    String clickForResult() throws InterruptedException {
        String own = title;
        click();
        // The wait ends only on a title that differs from the one before the tap; a result equal
        // to the old title times out.
        waitFor(() -> title != null && !title.equals(own));
        return title;
    }

    /** Taps the page's button. */
    void click() {
        Matcher onclick = ONCLICK.matcher(html);
        if (!onclick.find()) {
            fail("no button");
        }
        eval(onclick.group(1));
    }

    /** Runs the main looper (and the scripts the app sends) until the condition holds. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second budget; past it the test fails and the message includes the current title.
        long end = System.currentTimeMillis() + 10_000;
        runSentScripts();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; page title " + title);
            }
            // Duration.ZERO means no task is queued on the main looper, so the loop sleeps 10 ms
            // to give background threads time to post work, instead of spinning.
            if (!Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime())) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(10);
            }
            runSentScripts();
        }
    }

    private void runSentScripts() {
        String script = shadow.getLastEvaluatedJavascript();
        // Compared by reference, so a new string from the app runs even when its text repeats the
        // last one; only the latest recorded script is seen at each check.
        if (script != null && script != lastScript) {
            lastScript = script;
            eval(script);
        }
    }

    private void eval(String script) {
        // Every script shares the one scope, so globals set by page scripts stay in place across
        // later calls.
        cx.evaluateString(scope, script, "page", 1, null);
    }

    @Override
    public void close() {
        // Exits the Context entered by the constructor on this thread.
        Context.exit();
    }
}
