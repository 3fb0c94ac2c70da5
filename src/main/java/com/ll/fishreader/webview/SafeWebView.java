/*
 * Java objects registered by name are exposed to pages through prompt() instead of
 * addJavascriptInterface. On each progress change the chrome client runs the script from
 * buildInjection. That script makes window[name] objects whose functions swap page functions for
 * {__callback: id} and send {obj, func, args} as a prompt message after PROMPT_PREFIX. onJsPrompt
 * hands that JSON to invoke, which picks a method, converts the arguments to its parameter types
 * and confirms the prompt with the JSON answer. A JsCallback later runs window[name].__callback on
 * the main thread to call the stored page function.
 */
package com.ll.fishreader.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ll.fishreader.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A WebView whose Java objects pages call through prompt(), so that their @JavascriptInterface
 * methods can take JSON objects and page functions (as {@link JsCallback}), which
 * addJavascriptInterface cannot pass. Each object is injected as window[name] while a page loads;
 * a call returns {"result": value} to the page.
 */
public class SafeWebView extends WebView {
    static final String PROMPT_PREFIX = "SafeWebView:";

    /**
     * Keyed by page name. Registering a name again replaces the Java target, but a page that was
     * already injected keeps its old list of function names.
     */
    private final Map<String, Object> jsObjects = new HashMap<>();
    /**
     * JsCallback.apply may run on any thread, and uses this handler to reach the main thread for
     * evaluateJavascript.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SafeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void addJavascriptObject(Object object, String name) {
        jsObjects.put(name, object);
    }

    /** The script that puts each object on the page; running it twice does nothing more. */
    String buildInjection() {
        StringBuilder js = new StringBuilder();
        for (Map.Entry<String, Object> entry : jsObjects.entrySet()) {
            Set<String> names = new LinkedHashSet<>();
            for (Method method : entry.getValue().getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    // Only public @JavascriptInterface methods are exposed. Overloads share one
                    // name in the set, and invoke picks among them by argument count.
                    names.add(method.getName());
                }
            }
            // The guard on window[n].__cbs makes repeated injection a no-op, so pending page
            // callbacks are not lost when progress fires again.
            js.append("(function(){var n=").append(JSONObject.quote(entry.getKey()))
                    .append(";if(window[n]&&window[n].__cbs)return;var o={__cbs:{},__id:0};")
                    .append("function call(f,a){var args=[];for(var i=0;i<a.length;i++){var v=a[i];")
                    .append("if(typeof v==='function'){var id=++o.__id;o.__cbs[id]=v;args.push({__callback:id});}else{args.push(v);}}")
                    .append("return JSON.parse(prompt('").append(PROMPT_PREFIX)
                    .append("'+JSON.stringify({obj:n,func:f,args:args}))).result;}")
                    .append(new JSONArray(names))
                    .append(".forEach(function(f){o[f]=function(){return call(f,arguments);};});")
                    .append("o.__callback=function(id,keep,args){var cb=o.__cbs[id];if(!keep)delete o.__cbs[id];")
                    .append("if(cb)cb.apply(null,args);};window[n]=o;})();");
        }
        return js.toString();
    }

    /** Runs a page's call: {"obj", "func", "args"}; answers {"result": value}. */
    String invoke(String request) {
        // On an exception the answer stays {}, so the page's call returns undefined.
        JSONObject answer = new JSONObject();
        try {
            JSONObject call = new JSONObject(request);
            String name = call.getString("obj");
            Object target = jsObjects.get(name);
            JSONArray args = call.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            Method method = target == null ? null : findMethod(target, call.getString("func"), count);
            if (method == null) {
                return answer.put("error", "no method " + call.optString("func")).toString();
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Parameters past the page's arguments get null, which convert turns into 0, false
                // or null. For example, a three-parameter method called with one argument gets
                // defaults for the last two.
                values[i] = convert(types[i], i < count ? args.opt(i) : null, name);
            }
            Object result = method.invoke(target, values);
            // A null return becomes JSON null, so the page sees null rather than a missing result.
            answer.put("result", result == null ? JSONObject.NULL : result);
        } catch (JSONException | IllegalAccessException e) {
            LogUtils.error(e);
        } catch (InvocationTargetException e) {
            // The cause is what the Java method itself threw.
            LogUtils.error(e.getCause());
        }
        return answer.toString();
    }

    /** The method of that name taking as many arguments, else the one taking the fewest more. */
    private static Method findMethod(Object target, String func, int count) {
        Method found = null;
        for (Method method : target.getClass().getMethods()) {
            int params = method.getParameterTypes().length;
            // Ties go to the first match in getMethods order, because the test is strict. With
            // foo(a) and foo(a,b,c), two arguments pick foo(a,b,c), one picks foo(a), and four
            // find nothing.
            if (method.getName().equals(func) && method.isAnnotationPresent(JavascriptInterface.class) && params >= count
                    && (found == null || params < found.getParameterTypes().length)) {
                found = method;
            }
        }
        return found;
    }

    private Object convert(Class<?> type, Object value, String objectName) {
        boolean missing = value == null || value == JSONObject.NULL;
        if (type == JsCallback.class) {
            // Only a {__callback: id} object becomes a JsCallback; anything else gives null.
            return value instanceof JSONObject && ((JSONObject) value).has("__callback")
                    ? new JsCallback(this, objectName, ((JSONObject) value).optInt("__callback")) : null;
        } else if (type == int.class || type == Integer.class) {
            // Numbers are truncated and text is parsed: 3.7 gives 3 and "42" gives 42. A missing
            // value gives 0 for int and null for Integer.
            return missing ? (type == int.class ? 0 : null) : (Object) (value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString()));
        } else if (type == double.class || type == Double.class) {
            return missing ? (type == double.class ? 0d : null) : (Object) (value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString()));
        } else if (type == boolean.class || type == Boolean.class) {
            // Only the text "true", in any letter case, is true, so the number 1 gives false.
            return missing ? (type == boolean.class ? false : null) : (Object) Boolean.parseBoolean(value.toString());
        } else if (type == JSONObject.class) {
            return value instanceof JSONObject ? value : null;
        }
        // Every other type gets the value's text, so a nested object arrives as its JSON text.
        return missing ? null : value.toString();
    }

    /** Answers prompt() calls made by the injected objects and injects them while a page loads. */
    public static class JsBridgeChromeClient extends WebChromeClient {
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Other prompts fall through to the default handling. confirm makes the page's
            // prompt() return the answer string.
            if (view instanceof SafeWebView && message != null && message.startsWith(PROMPT_PREFIX)) {
                result.confirm(((SafeWebView) view).invoke(message.substring(PROMPT_PREFIX.length())));
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (view instanceof SafeWebView) {
                // Runs at each progress step, since a new page starts without the objects and the
                // guard makes repeats harmless.
                view.evaluateJavascript(((SafeWebView) view).buildInjection(), null);
            }
        }
    }

    /**
     * A function a page passed to a Java method. It may be applied once, unless it is made
     * permanent; its arguments reach the function as they are (strings of JSON here).
     */
    public static class JsCallback {
        /**
         * Weak, so a callback kept by Java code does not hold the WebView alive; apply throws once
         * the WebView is gone.
         */
        private final WeakReference<SafeWebView> webViewRef;
        private final String objectName;
        private final int id;
        private boolean permanent;
        private boolean applied;

        JsCallback(SafeWebView webView, String objectName, int id) {
            this.webViewRef = new WeakReference<>(webView);
            this.objectName = objectName;
            this.id = id;
        }

        public void setPermanent(boolean permanent) {
            this.permanent = permanent;
        }

        /**
         * Synchronized so two threads cannot both pass the applied check.
         */
        public synchronized void apply(Object... args) throws JsCallbackException {
            SafeWebView webView = webViewRef.get();
            if (webView == null) {
                throw new JsCallbackException("the page is gone");
            }
            if (applied && !permanent) {
                throw new JsCallbackException("callback " + id + " was applied already");
            }
            // Set before the script is posted, so a second one-shot apply fails even if the first
            // has not run yet.
            applied = true;
            JSONArray values = new JSONArray();
            for (Object arg : args) {
                values.put(arg);
            }
            // For example, id 3, not permanent, with args "x" and 2 gives
            // window["n"].__callback(3,false,["x",2]). The page deletes a non-permanent entry
            // before calling it.
            String js = "window[" + JSONObject.quote(objectName) + "].__callback(" + id + "," + permanent + "," + values + ");";
            webView.mainHandler.post(() -> webView.evaluateJavascript(js, null));
        }

        public static class JsCallbackException extends Exception {
            public JsCallbackException(String message) {
                super(message);
            }
        }
    }
}
