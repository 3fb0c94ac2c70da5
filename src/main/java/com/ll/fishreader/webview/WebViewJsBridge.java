/*
 * Exposes app functions to page JavaScript through methods marked @JavascriptInterface, which
 * WebView calls on its own background thread. Work that touches the UI or starts activities is
 * posted to mainHandler. Asynchronous work is an RxJava subscription collected in disposables, and
 * results reach the page through JsCallback objects, usually as JSON strings with code and msg
 * keys. The host activity is held weakly, so UI paths first check that it still exists and
 * silently do nothing when it is gone. destroy() ends every collected subscription and clears the
 * activity reference, so it is meant to be the last call on a bridge.
 */
package com.ll.fishreader.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ll.fishreader.App;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.bookdetail.model.remote.BookRepository;
import com.ll.fishreader.bookshelf.BookShelfInserter;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.activity.UserLoginActivity;
import com.ll.fishreader.login.event.LoginStateEvent;
import com.ll.fishreader.login.model.bean.LoginUserBean;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.model.remote.RemoteRepository;
import com.ll.fishreader.modulation.cloudactivity.event.CommonCloudActivityEvent;
import com.ll.fishreader.network.main.exception.NetApiException;
import com.ll.fishreader.network.main.interceptor.SignatureInterceptor;
import com.ll.fishreader.pangolin.csj.AdFreeRewardEvent;
import com.ll.fishreader.pay.PayManager;
import com.ll.fishreader.pay.event.PayEvent;
import com.ll.fishreader.pay.event.PayResultEvent;
import com.ll.fishreader.push.NotificationManager;
import com.ll.fishreader.reader.module.event.CouponExchangeEvent;
import com.ll.fishreader.social.SocialError;
import com.ll.fishreader.social.SocialManager;
import com.ll.fishreader.social.data.ShareResult;
import com.ll.fishreader.social.data.SocialAuthResult;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ClipboardUtils;
import com.ll.fishreader.webview.SafeWebView.JsCallback;
import com.ll.fishreader.webview.prefs.WebSharedPrefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJsBridge {

    static final String INTERFACE_NAME = "JavascriptInterface";
    /**
     * JavaScript calls arrive off the main thread, so UI work is posted through this handler onto
     * the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so the bridge does not keep a finished activity reachable; get() may return null
     * at any call.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Holds the subscriptions started from JavaScript. Once destroy() has disposed it, RxJava
     * disposes anything added later straight away.
     */
    protected CompositeDisposable disposables;
    /**
     * Holds only the newest tryLogin subscription, so an earlier one can be disposed before it is
     * replaced.
     */
    private Disposable loginDisposable;
    private Gson gson = new Gson();

    /**
     * JavaScript writes this through setInterceptBackPress; this class only writes it and never
     * reads it.
     */
    public boolean interceptBackPress = false;

    public WebViewJsBridge(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.disposables = new CompositeDisposable();
    }

    /**
     * Disposing ends all pending callbacks to the page. Clearing the reference makes later calls
     * that need the activity return early.
     */
    public void destroy() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        activityRef.clear();
    }

    @JavascriptInterface
    public void openWebPage(String url) {
        // Posted because starting an activity must happen on the main thread.
        this.mainHandler.post(() -> this.startWebPage(url));
    }

    /**
     * Opens the URL in a new FishReaderWebViewActivity through the "url" extra. A failure to start
     * is printed and not passed back to the page.
     */
    private void startWebPage(String url) {
        if (this.activityRef.get() == null) {
            return;
        }

        Intent intent = new Intent(this.activityRef.get(),
                FishReaderWebViewActivity.class);
        intent.putExtra("url", url);

        try {
            this.activityRef.get().startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @JavascriptInterface
    public void close() {
        this.mainHandler.post(() -> this.closeActivity());
    }

    /**
     * MainActivity gets a back press instead of finish(), so its own back handling runs. Other
     * activities are finished unless they are already finishing.
     */
    private void closeActivity() {
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        if (!activity.isFinishing()) {
            if (activity instanceof MainActivity) {
                activity.onBackPressed();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * 登录状态
     * 未登录：false
     * 已登录：true
     */
    @JavascriptInterface
    public String hasLogin() {
        // The page receives the string "true" or "false", not a boolean.
        return String.valueOf(LoginManager.getInstance().isLoggedIn());
    }

    /**
     * The shorter overloads pass null for callbacks the page left out. A null callback is skipped
     * when its case occurs.
     */
    @JavascriptInterface
    public void tryLogin(JSONObject params) {
        tryLogin(params, null, null, null);
    }

    @JavascriptInterface
    public void tryLogin(JSONObject params,
                         @Nullable JsCallback successCallback,
                         @Nullable JsCallback failCallback) {
        tryLogin(params, successCallback, failCallback, null);
    }

    @JavascriptInterface
    public void tryLogin(JSONObject params,
                         @Nullable JsCallback successCallback,
                         @Nullable JsCallback failCallback,
                         @Nullable JsCallback cancelCallback) {
        // 1. show login
        this.mainHandler.post(() -> this.showLogin());

        // 2. waiting for input login information
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        // Any earlier login wait is disposed first, so only the latest call's callbacks hear login
        // results. The subscription is not limited to one event and stays active until the next
        // tryLogin or destroy().
        loginDisposable = EventBus.getInstance().ofType(LoginStateEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(loginStateEvent -> handleLoginResult(successCallback, cancelCallback, failCallback, loginStateEvent), throwable -> notifyLoginError(failCallback, throwable));

        this.disposables.add(loginDisposable);
    }

    /**
     * Launches the login screen only while the activity still exists, but tryLogin makes the event
     * subscription either way.
     */
    private void showLogin() {
        if (this.activityRef.get() == null) {
            return;
        }
        LoginManager.launchLogin(this.activityRef.get());
    }

    /**
     * Routes one login event. Success sends the event data as Gson JSON to successCallback, the
     * cancelled code calls cancelCallback with no argument, and any other code sends
     * {"code":..,"msg":..} to failCallback. Exceptions, including those thrown by the callbacks,
     * are swallowed so onNext never throws and the subscription is not ended.
     */
    private void handleLoginResult(@Nullable JsCallback successCallback,
                                   @Nullable JsCallback cancelCallback,
                                   @Nullable JsCallback failCallback,
                                   LoginStateEvent event) throws Exception {
        try {
            if (event.isSuccess()) {
                if (successCallback != null) {
                    successCallback.apply(gson.toJson(event.getData()));
                }
            } else {
                int code = event.getCode();
                if (code == UserLoginActivity.CODE_CANCELLED) {
                    if (cancelCallback != null) {
                        cancelCallback.apply();
                    }
                } else {
                    String msg = event.getMessage();

                    JSONObject obj = new JSONObject();
                    obj.put("code", code);
                    obj.put("msg", msg);

                    if (failCallback != null) {
                        failCallback.apply(obj.toString());
                    }
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Reached when the event stream itself fails; the page sees code -1 with the throwable's
     * message.
     */
    private static void notifyLoginError(@Nullable JsCallback errorCallback,
                                         Throwable e) throws Exception {
        String msg = e.getMessage();
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", -1);
            obj.put("msg", msg);

            if (errorCallback != null) {
                errorCallback.apply(obj.toString());
            }
        } catch (Exception ex) { }
    }

    @JavascriptInterface
    public void onEvent(JSONObject event) {
        if (event == null) {
            return;
        }
        try {

            // The JSON object is serialized again and read by Gson as a flat string map. A nested
            // object or array value makes parsing throw; that is caught below and nothing is
            // reported.
            HashMap<String, String> hashMap = gson.fromJson(event.toString(), new TypeToken<HashMap<String, String>>() {
            }.getType());
            String eventId = hashMap.get("event_id");
            if (TextUtils.isEmpty(eventId)) {
                return;
            }
            // event_id names the report and is removed so only the other keys go out as
            // parameters. For example {"event_id":"open","from":"banner"} reports "open" with
            // {from=banner}.
            hashMap.remove("event_id");
            ReportUtils.countForWebView(App.getAppContext(), eventId, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public String getCurrentUserInfo() {
        LoginUserBean userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo == null) {
            // Returns an empty JSON object, not null, when no user is stored, so the page can
            // always parse the result.
            return "{}";
        }
        return gson.toJson(userInfo);
    }

    @JavascriptInterface
    public void copyToClipboard(String data) {
        // Clipboard access is posted to the main thread.
        mainHandler.post(() -> copyText(data));
    }

    private static void copyText(String content) {
        ClipboardUtils.copy(content);
    }

    @JavascriptInterface
    public void share(JSONObject params,
                      JsCallback successCallback,
                      JsCallback failCallback) {
        // Sharing needs a FishReaderWebViewActivity. With any other host, or none, it fails at
        // once: failCallback is called with no argument and any exception it throws is swallowed.
        if (this.activityRef.get() instanceof FishReaderWebViewActivity) {
            Disposable disposable = ShareHelper
                    .share((FishReaderWebViewActivity) this.activityRef.get(), params)
                    .subscribe(shareResult -> notifyShareSuccess(successCallback, shareResult),
                            throwable -> notifyShareError(failCallback, throwable));

            this.disposables.add(disposable);
        } else {
            // 没有正确的Activity，直接执行错误回调
            try {
                if (failCallback != null) {
                    failCallback.apply();
                }
            } catch (JsCallback.JsCallbackException e) {
                // 错误的错误回调，吞掉
            }
        }
    }

    /**
     * The ShareResult is not passed on; both success and failure reach the page as callbacks with
     * no argument.
     */
    private static void notifyShareSuccess(JsCallback successCallback,
                                           ShareResult result) throws Exception {
        if (successCallback != null) {
            successCallback.apply();
        }
    }

    private static void notifyShareError(JsCallback failCallback,
                                         Throwable e) throws Exception {
        if (failCallback != null) {
            failCallback.apply();
        }
    }

    /**
     * The shorter share overloads fill in missing callbacks with null.
     */
    @JavascriptInterface
    public void share(JSONObject params,
                      JsCallback successCallback) {
        share(params, successCallback, null);
    }

    @JavascriptInterface
    public void share(JSONObject params) {
        share(params, null, null);
    }

    @JavascriptInterface
    public String getSignatureInfo(String body) {
        return SignatureInterceptor.getSignatureInfo(body);
    }

    @JavascriptInterface
    public void sendCouponExChangeMsg() {

        // Posted straight from the JavaScript thread, not through mainHandler.
        CouponExchangeEvent event = new CouponExchangeEvent();
        EventBus.getInstance().post(event);
    }


    @JavascriptInterface
    public void routerJumpTo(String uri) {
        // Routing can start activities, so it runs on the main thread, and only while the activity
        // exists.
        this.mainHandler.post(() -> this.openRoute(uri));
    }

    private void openRoute(String uri) {
        if (this.activityRef.get() == null) {
            return;
        }
        UrlRouter.route(activityRef.get(), uri, null);
    }

    /**
     * Both preference calls run on the JavaScript thread and go straight to WebSharedPrefs.
     */
    @JavascriptInterface
    public void putSharePrefString(String key, String value) {
        WebSharedPrefs.putString(key, value);
    }

    @JavascriptInterface
    public String getSharePrefString(String key) {
        return WebSharedPrefs.getString(key);
    }

    /**
     * js调用返回
     */
    @JavascriptInterface
    public void goBack() {
        this.mainHandler.post(() -> this.navigateBack());
    }

    /**
     * Inside a FishReaderWebViewActivity the back step is handed to that activity's goBack().
     * Anywhere else close() posts a second task that closes the host.
     */
    private void navigateBack() {
        if (this.activityRef.get() == null) {
            return;
        }


        if (!this.activityRef.get().isFinishing()) {
            if (this.activityRef.get() instanceof FishReaderWebViewActivity) {
                ((FishReaderWebViewActivity) this.activityRef.get()).goBack();
            } else {
                this.close();
            }
        }
    }

    @JavascriptInterface
    public void setInterceptBackPress(boolean intercept) {
        // Runs on the JavaScript thread and only updates the public flag.
        this.interceptBackPress = intercept;
    }

    @JavascriptInterface
    public void beginSocialAuth(JSONObject params,
                                JsCallback successCallback,
                                JsCallback failCallback) {
        if (this.activityRef == null || (this.activityRef.get() == null)) {
            return;
        }
        // If params is missing or has no "target" key, the method returns without calling either
        // callback.
        if (params == null || !params.has("target")) {
            return;
        }
        // Authorization runs on an io thread and its result is delivered on the main thread.
        Disposable disposable = SocialManager.auth(this.activityRef.get(), params.optInt("target"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> notifySocialAuthResult(successCallback, failCallback, result),
                        throwable -> notifySocialAuthError(failCallback, throwable));
        this.disposables.add(disposable);
    }

    private static void notifySocialAuthResult(JsCallback successCallback,
                                               JsCallback failCallback,
                                               SocialAuthResult result) throws Exception {
        if (successCallback != null) {
            try {
                // Success sends result_code and result_token. If building that JSON or the success
                // callback throws, failCallback gets code -9999 with the throwable's message.
                JSONObject obj = new JSONObject();
                obj.put("result_code", result.getCode());
                obj.put("result_token", result.getToken());
                successCallback.apply(obj.toString());
            } catch (Throwable t) {
                if (failCallback == null) {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("code", -9999);
                    obj.put("msg", t.getMessage());
                    failCallback.apply(obj.toString());
                } catch (Throwable tt) {
                    // ignore it
                }
            }
        }
    }

    /**
     * A SocialError keeps its own code and any other throwable becomes -9999. Errors thrown by the
     * fail callback are dropped.
     */
    private static void notifySocialAuthError(JsCallback failCallback, Throwable e) throws Exception {
        if (failCallback != null) {
            try {
                JSONObject obj = new JSONObject();

                if (e instanceof SocialError) {
                    obj.put("code", ((SocialError) e).getCode());
                } else {
                    obj.put("code", -9999);
                }
                obj.put("msg", e.getMessage());
                failCallback.apply(obj.toString());
            } catch (Throwable tt) {
                // ignore it
            }
        }
    }

    @JavascriptInterface
    public void registRewardPlayedCallback(JsCallback callback) {
        // Marked permanent. The subscription below stays active until destroy() and may apply the
        // callback for every matching event.
        callback.setPermanent(true);

        Disposable disposable = EventBus.getInstance().ofType(AdFreeRewardEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adFreeRewardEvent -> notifyRewardPlayed(callback, adFreeRewardEvent));
        disposables.add(disposable);

    }

    private static void notifyRewardPlayed(JsCallback callback, AdFreeRewardEvent adFreeRewardEvent) throws Exception {

        // Only events with type 1 and status 2 reach the page, each as {"played_result":1}. All
        // other events are ignored, and an exception from apply is swallowed.
        if (adFreeRewardEvent.getType() == 1 && adFreeRewardEvent.getStatus() == 2) {
            JSONObject obj = new JSONObject();
            obj.put("played_result", 1);
            try {
                callback.apply(obj.toString());
            } catch (Exception e) { }
        }
    }


    @JavascriptInterface
    public void pay(JSONObject data, @Nullable JsCallback successCallback, @Nullable JsCallback failCallback) {
        if (this.activityRef == null || (this.activityRef.get() == null)) {
            return;
        }
        if (data == null) {
            return;
        }

        // Missing keys take org.json defaults: 0 for source, "" for vip_type and jump_type, and
        // NaN for amount.
        int source = data.optInt("source");
        String type = data.optString("vip_type");
        double amount = data.optDouble("amount");
        String jumpType = data.optString("jump_type");

        PayManager.startPay(activityRef.get(), source, type, amount, jumpType);
        // The payment outcome arrives as two event types, and take(1) watches each for exactly one
        // event: PayEvent drives success and PayResultEvent drives failure.
        Disposable disposable = EventBus.getInstance().ofType(PayEvent.class)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(payEvent -> notifyVipPaySuccess(successCallback, payEvent));
        this.disposables.add(disposable);

        Disposable disposable2 = EventBus.getInstance().ofType(PayResultEvent.class)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(payResultEvent -> notifyPayResult(failCallback, payResultEvent));
        this.disposables.add(disposable2);
    }

    private static void notifyVipPaySuccess(@Nullable JsCallback successCallback, PayEvent payEvent) throws Exception {

        // Only result 1 counts; any other PayEvent is consumed silently. The toast reports a
        // renewal when the user detail already has vip state 1, otherwise a first opening.
        if (1 == payEvent.getResult()) {

            try {
                if (LoginManager.getInstance().getUserDetail() != null && LoginManager.getInstance().getUserDetail().getVipState() == 1) {
                    ToastUtils.show("续费会员成功");
                } else {
                    ToastUtils.show("开通会员成功");
                }
                if (successCallback != null) {
                    successCallback.apply();
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    private static void notifyPayResult(@Nullable JsCallback failCallback, PayResultEvent payResultEvent) throws Exception {

        // No failure is reported when the result is RESULT_PAID or there is no fail callback.
        // Otherwise the page gets that event's code and msg.
        if (failCallback == null || payResultEvent.getResult() == PayManager.RESULT_PAID) {
            return;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("code", payResultEvent.getCode());
            obj.put("msg", payResultEvent.getMessage());
            failCallback.apply(obj.toString());
        } catch (Throwable t) {
            // ignore it
        }

    }

    @JavascriptInterface
    public boolean areNotificationEnable() {
        // Uses the application context, so it still answers after the activity is gone.
        return NotificationManager.areNotificationsEnabled(App.getAppContext());
    }

    @JavascriptInterface
    public void requestNotificationPermission() {
        // Runs on the JavaScript thread and is not posted. Without an activity nothing happens.
        if (this.activityRef != null) {
            Activity context = this.activityRef.get();
            if (context != null) {
                NotificationManager.requestPermission(context);
            }
        }
    }

    /**
     * 领取新人礼的IF
     */
    @JavascriptInterface
    public void rewardOpenPermission(JsCallback successCallback, JsCallback failCallback) {
        Disposable disposable = openPermission(successCallback, failCallback);
        disposables.add(disposable);
    }

    /**
     * Static, so it needs no bridge instance, and the caller owns the returned Disposable. The
     * message is fetched on io and handled on the main thread.
     */
    public static Disposable openPermission(@Nullable JsCallback successCallback, @Nullable JsCallback failCallback) {
        return RemoteRepository.getInstance().getMessage()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(msg -> notifyGiftSuccess(successCallback, msg),
                        throwable -> notifyGiftError(failCallback, throwable));

    }

    private static void notifyGiftSuccess(@Nullable JsCallback successCallback, String msg) throws Exception {
        //派发活动事件
        CommonCloudActivityEvent event = new CommonCloudActivityEvent("got_new_user_gift");
        // The activity event is posted before the page is told, so it fires even when there is no
        // callback.
        EventBus.getInstance().post(event);

        // With a success callback the page gets {"code":0,"msg":msg}; without one the message is
        // shown as a toast.
        if (successCallback != null) {
            JSONObject obj = new JSONObject();
            obj.put("code", 0);
            obj.put("msg", msg);
            successCallback.apply(obj.toString());
        } else {
            ToastUtils.show(msg);
        }
    }

    private static void notifyGiftError(@Nullable JsCallback failCallback, Throwable throwable) throws Exception {
        if (failCallback == null) {
            ToastUtils.show(throwable.getMessage());
        } else {
            JSONObject obj = new JSONObject();
            // Only a NetApiException supplies a code; other errors send msg alone.
            if (throwable instanceof NetApiException) {
                obj.put("code", ((NetApiException) throwable).getCode());
            }
            obj.put("msg", throwable.getMessage());
            failCallback.apply(obj.toString());
        }
    }

    /**
     * 客户端信息获取；
     * sex:性别
     */
    @JavascriptInterface
    public void getClientInfo(@Nullable JsCallback successCallback, @Nullable JsCallback errorCallback) {
        if (this.activityRef != null && (this.activityRef.get() != null)) {
            // Reads the stored sex value, or an empty string when it is unset.
            String sex = SharedPrefs.getInstance().getString("sex", "");
            // errorCallback is applied, with no argument, only when no success callback was given.
            // When the activity is missing, neither callback runs.
            if (successCallback != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sex", sex);
                    successCallback.apply(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }
            } else if (errorCallback != null) {
                try {
                    errorCallback.apply();
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @JavascriptInterface
    public void tryRead(JSONObject params, @Nullable JsCallback successCallback, @Nullable JsCallback errorCallback) {
        if (this.activityRef == null || (this.activityRef.get() == null)) {
            return;
        }
        if (params == null) {
            return;
        }
        // A missing bookId becomes "" and a missing chapter becomes -1, and with -1 no chapter
        // position is saved.
        String bookId = params.optString("bookId");
        int chapter = params.optInt("chapter", -1);

        Disposable disposable = BookRepository.getInstance().getBookDetail(bookId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> openBookForRead(chapter, successCallback, bean),
                        throwable -> notifyReadError(errorCallback, throwable));
        disposables.add(disposable);
    }

    private static void openBookForRead(int chapter, @Nullable JsCallback successCallback, BookDetailBean bean) throws Exception {
        try {
            CollBookBean book = bean.toCollBookBean();
            // For chapter 0 or more, a record for that chapter with page and start position 0 is
            // saved before the reader starts. For example, chapter 3 stores chapter 3, page 0,
            // start 0.
            if (chapter > -1) {
                BookRecord bookRecord = new BookRecord();
                bookRecord.setBookId(book.getId());
                bookRecord.setPagePos(0);
                bookRecord.setChapter(chapter);
                bookRecord.setStartPos(0);
                bookRecord.setRecordType(1);
                CollBookManager.getInstance().saveBookRecord(bookRecord);
            }

            // Started with the application context. A throw here or earlier skips the success
            // callback and is only logged.
            ReadActivity.start(App.getAppContext(), book, false, bean.getReadParam(), bean.getReadExtra(), false);
            if (successCallback != null) {
                successCallback.apply();
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Read failures and shelf failures both report the string code "100" with the throwable's
     * message.
     */
    private static void notifyReadError(@Nullable JsCallback failCallback, Throwable e) throws Exception {
        if (failCallback == null) {
            return;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("code", "100");
            obj.put("msg", e.getMessage());
            failCallback.apply(obj.toString());
        } catch (Throwable t) {
            // ignore it
        }
    }


    /**
     * 给书架添加书籍
     */
    @JavascriptInterface
    public void addBookToShelf(JSONObject params, @Nullable JsCallback successCallback, @Nullable JsCallback errorCallback) {
        if (this.activityRef == null || (this.activityRef.get() == null)) {
            return;
        }
        if (params == null) {
            return;
        }
        // Missing keys become empty strings, which are passed on unchanged.
        String bookId = params.optString("bookId");
        String opCpid = params.optString("opCpid");
        String cpCpid = params.optString("cpCpid");

        Disposable disposable = BookRepository.getInstance().getBookDetail(bookId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> saveBookToShelf(cpCpid, opCpid, successCallback, bean),
                        throwable -> notifyAddShelfError(errorCallback, throwable));
        disposables.add(disposable);
    }

    /**
     * Not static because the shelf insert is given this bridge's disposables. The cp ids from the
     * page replace the ones in the fetched detail. The success callback runs as soon as addToShelf
     * returns, without waiting for anything it started.
     */
    private void saveBookToShelf(String cpCpid, String opCpid, @Nullable JsCallback successCallback, BookDetailBean bean) throws Exception {
        try {
            CollBookBean collBookBean = bean.toCollBookBean();
            collBookBean.setCopyrightCpId(cpCpid);
            collBookBean.setOperationCpId(opCpid);

            BookShelfInserter.addToShelf(collBookBean, this.disposables, null);
            if (successCallback != null) {
                successCallback.apply();
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    private static void notifyAddShelfError(@Nullable JsCallback failCallback, Throwable e) throws Exception {
        if (failCallback == null) {
            return;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("code", "100");
            obj.put("msg", e.getMessage());
            failCallback.apply(obj.toString());
        } catch (Throwable t) {
            // ignore it
        }
    }
}
