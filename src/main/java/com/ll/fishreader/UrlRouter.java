/*
 * Turns a routing string into an action, mostly an activity start. route checks prefixes in a
 * fixed order and hands the remainder to a web view, the browser, an intent parser or
 * handleFunction. handleFunction splits a name from its query with stripQuery and parseQuery and
 * picks the page to open by that name. Routes that match nothing, and launch failures for intent
 * paths, end silently. register and unregister only maintain registeredKeys, which route never
 * reads.
 */
package com.ll.fishreader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.bookdetail.model.remote.BookRepository;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.modulation.activity.displaymore.DisplayMoreListActivity;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.ui.activity.MainActivity;
import com.ll.fishreader.ui.activity.PreferenceChoiceActivity;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.ui.activity.SexChoiceActivity;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.webview.FishReaderWebViewActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * UrlPath class.
 * <p>
 * 不同类型的 Path 请添加不同的 prefix
 */
public class UrlRouter {

    /**
     * 打开WebView
     */
    private static final String WEBVIEW_PREFIX = "webview@";

    /**
     * 打开浏览器
     */
    private static final String BROWSER_PREFIX = "browser@";

    /**
     * 正常的函数调用 前缀
     */
    private static final String FUNCTION_PREFIX = "function@";

    /**
     * 通过 API Intent.parseUri 解析的 Intent 格式的路径
     */
    private static final String INTENT_PREFIX = "intent@";

    /**
     * 完整的deeplink 路径
     */
    private static final String DEEPLINK_PREFIX = "deeplink@";

    private static final String HTTP_PREFIX = "http://";

    private static final String HTTPS_PREFIX = "https://";

    // 领取新用户大礼包
    public static final String OBTAIN_NEW_USERS_GIFT = "obtainNewUsersGift";

    // 显示激励式视频
    public static final String TT_REWARD_VIDEO_AD = "TTRewardVideoAd";

    // 显示激励式视频，可以跳过广告
    public static final String TT_REWARD_VIDEO_AD_FREE = "TTRewardVideoAdFree";

    // 打开书城
    public static final String GOTO_BOOK_STORE = "gotoBookStore";

    // 打开书架
    public static final String GOTO_BOOK_SHELF = "gotoBookShelf";

    public static final String OPEN_APP = "openApp";

    private static final String GOTO_BOOK_DETAIL = "gotoBookDetail";

    // 阅读指定的书 book_id&copyright_cp_id&operation_cp_id
    private static final String GOTO_READ_BOOK = "gotoReadBook";

    private static final String GOTO_WELFARE_ZONE = "gotoWelfareZone";

    public static final String GOTO_FIND_PAGE = "gotoFindPage";// 发现页面
    public static final String GOTO_WELFARE_PAGE = "gotoWelfarePage";// 福利页面

    // 打开模块化展示数据更多
    private static final String GOTO_MODULATION_DISPLAY_MORE = "gotoModulationDisplayMore";

    // 打开偏好选择
    private static final String GOTO_PREFERENCE_CONFIG = "gotoPreferenceConfig";
    // 打开性别选择
    private static final String GOTO_SEX_CHOICE_CONFIG = "gotoSexChoiceConfig";

    /**
     * Only register and unregister touch this map, and every stored value is true.
     */
    private static HashMap<String, Boolean> registeredKeys = new HashMap<>();

    /*
      统一路由接口，在这里解析路径，并且派发动作
     */
    public static void route(Context context, String urlPath, Object data) {
        if (TextUtils.isEmpty(urlPath)) return;

        if (urlPath.startsWith(WEBVIEW_PREFIX)) {
            // webView 打开
            openWebView(context, urlPath.substring(WEBVIEW_PREFIX.length()));
            return;
        }

        if (urlPath.startsWith(BROWSER_PREFIX)) {
            // 浏览器打开
            openBrowser(context, urlPath.substring(BROWSER_PREFIX.length()));
            return;
        }

        if (urlPath.startsWith(FUNCTION_PREFIX)) {
            // 函数调用
            handleFunction(context, urlPath.substring(FUNCTION_PREFIX.length()), data);
            return;
        }

        if (urlPath.startsWith(INTENT_PREFIX)) {
            // 解析 Intent 路径
            startIntentUri(context, urlPath.substring(INTENT_PREFIX.length()));
            return;
        }

        if (urlPath.startsWith(DEEPLINK_PREFIX)) {
            // 解析 Intent 路径
            startDeepLink(context, urlPath.substring(DEEPLINK_PREFIX.length()));
            return;
        }

        // 补充普通 web 链接的情况
        if (urlPath.startsWith(HTTP_PREFIX) || urlPath.startsWith(HTTPS_PREFIX)) {
            // webView 打开
            openWebView(context, urlPath);
            return;
        }
    }

    /*
     * 注册 路由服务
     */
    public static void register(String key) {
        // A key already present is left as it is, so repeated registers have no further effect;
        // unregistering an absent key also does nothing.
        if (registeredKeys.containsKey(key)) return;
        else registeredKeys.put(key, true);
    }

    /*
     * 撤销 路由服务
     */
    public static void unregister(String key) {
        registeredKeys.remove(key);
    }

    /**
     * Any exception, such as a malformed intent URI or no matching activity, is swallowed with no
     * log; startDeepLink below behaves the same way.
     */
    private static void startIntentUri(Context context, String intentPath) {
        try {
            context.startActivity(parseRouteIntent(context, intentPath));
        } catch (Exception e) {
        }
    }

    private static void startDeepLink(Context context, String intentPath) {
        try {
            context.startActivity(parseRouteIntent(context, intentPath));
        } catch (Exception e) {
        }
    }

    /**
     * Parses an intent: URI string with no flags, then narrows the result. The selector is
     * cleared, and the four URI grant flags are removed so the launch passes no URI permissions. A
     * component that is absent or belongs to another package is replaced by implicit resolution
     * limited to activities whose filters declare the browsable category. A component inside this
     * app keeps its explicit target.
     */
    private static Intent parseRouteIntent(Context context, String intentPath) throws URISyntaxException {
        Intent intent = Intent.parseUri(intentPath, 0);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ComponentName component = intent.getComponent();
        if (component == null || !context.getPackageName().equals(component.getPackageName())) {
            intent.setComponent(null);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        return intent;
    }

    private static void handleFunction(Context context, String urlPath, Object data) {
        if (TextUtils.isEmpty(urlPath)) return;

        String cleanPath = stripQuery(urlPath);
        Map<String, String> params = parseQuery(urlPath);

        // Names are compared case-sensitively, except the book detail, preference, welfare zone
        // and sex choice names, which use equalsIgnoreCase. A name that matches none does nothing.
        if (OBTAIN_NEW_USERS_GIFT.equals(cleanPath)) {
            openNewUserGift(context, urlPath, data);
        } else if (TT_REWARD_VIDEO_AD.equals(cleanPath)) {
            showRewardVideo(context, true);
        } else if (TT_REWARD_VIDEO_AD_FREE.equals(cleanPath)) {
            showRewardVideo(context, false);
        } else if (GOTO_BOOK_STORE.equals(cleanPath)) {
            openBookStore(context);
        } else if (GOTO_BOOK_SHELF.equals(cleanPath)) {
            openBookShelf(context);
        } else if (GOTO_BOOK_DETAIL.equalsIgnoreCase(cleanPath)) {
            openBookDetail(context, params);
        } else if (GOTO_READ_BOOK.equals(cleanPath)) {
            openReadBook(context, params);
        } else if (GOTO_MODULATION_DISPLAY_MORE.equals(cleanPath)) {
            openDisplayMore(context, params, data);
        } else if (GOTO_PREFERENCE_CONFIG.equalsIgnoreCase(cleanPath)) {
            openPreferenceChoice(context, params);
        } else if (GOTO_WELFARE_ZONE.equalsIgnoreCase(cleanPath)) {
            openWelfareZone(context);
        } else if (GOTO_FIND_PAGE.equals(cleanPath)) {
            openFindPage(context);
        } else if (GOTO_SEX_CHOICE_CONFIG.equalsIgnoreCase(cleanPath)) {
            openSexChoice(context, params);
        }
    }

    private static void openSexChoice(Context context, Map<String, String> params) {
        // Every query pair becomes a String extra. key_extra_category is put afterwards, so it is
        // always "3" even if the query supplied that key.
        Intent intent = new Intent(context.getApplicationContext(), SexChoiceActivity.class);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        intent.putExtra("key_extra_category", String.valueOf(3));

        startActivity(context, intent);
    }

    private static void openWelfareZone(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_GOTO, MainActivity.PAGE_WELFARE_ZONE);
        startActivity(context, intent);
    }

    private static void openPreferenceChoice(Context context, Map<String, String> params) {
        // Works like openSexChoice, but adds no category extra.
        Intent intent = new Intent(context.getApplicationContext(), PreferenceChoiceActivity.class);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        startActivity(context, intent);
    }

    private static void openNewUserGift(Context context, String urlPath, Object data) {
        // urlPath and data are not read; only the dialog target in EXTRA_GOTO is sent.
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_GOTO, MainActivity.NEW_USER_GIFT_DIALOG);
        startActivity(context, intent);
    }

    /**
     * A start from a context that is not an Activity (the app, or the bridge of a closed page)
     * needs a new task.
     */
    public static void startActivity(Context context, Intent intent) {
        // The intent is changed in place, and a start failure is not caught here, unlike in
        // openBrowser.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void showRewardVideo(Context context, boolean forceShow) {
        // Needs an Activity to show the ad, and other contexts are ignored. forceShow is true for
        // the plain reward name and false for the free variant.
        if (!(context instanceof Activity)) return;

        AdvertisementManager.getInstance().loadAd((Activity) context, 2, forceShow);
    }

    private static void openBookStore(Context context) {
        // The book store, book shelf, find page and welfare zone routes all start MainActivity the
        // same way and differ only in the EXTRA_GOTO page value.
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_GOTO, MainActivity.PAGE_BOOKSTORE);
        startActivity(context, intent);
    }

    private static void openBookShelf(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_GOTO, MainActivity.PAGE_BOOKSHELF);
        startActivity(context, intent);
    }


    private static void openFindPage(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_GOTO, MainActivity.PAGE_FIND);
        startActivity(context, intent);
    }


    private static void openBookDetail(Context context, Map<String, String> params) {
        // book_id is required; missing cp ids reach BookDetailActivity as null.
        if (params == null || !params.containsKey("book_id")) return;
        BookDetailActivity.start(context, params.get("book_id"), params.get("copyright_cp_id"), params.get("operation_cp_id"));
    }

    private static void openReadBook(Context context, Map<String, String> params) {
        if (params == null || !params.containsKey("book_id")) return;
        // The book detail is fetched on the io scheduler, and the reader is opened on the main
        // thread from the application context, not the caller's. A failed fetch is only logged,
        // and nothing is kept to cancel the request.
        BookRepository.getInstance()
                .getBookDetail(params.get("book_id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailBean -> openReadBookFromDetail(params, detailBean),
                        throwable -> logError(throwable));
    }

    private static void openReadBookFromDetail(Map<String, String> params, BookDetailBean detailBean) throws Exception {
        // Only the book from the fetched detail is passed on, with false as the third argument and
        // the cp ids from the query, which may be null.
        ReadActivity.start(App.getAppContext(), detailBean.getBook(), false,
                params.get("copyright_cp_id"), params.get("operation_cp_id"));
    }

    private static void logError(Throwable throwable) throws Exception {
        LogUtils.logError(throwable);
    }

    private static void openDisplayMore(Context context, @Nullable Map<String, String> params, Object data) {
        // Local data is used only when use_local parses to a number above 0 and data is a non-empty
        // ArrayList whose first element is a BookDetailBean. Only that first element is checked.
        // An empty or mismatched list returns with nothing opened. A non-numeric use_local falls
        // through to the remote "source" list.
        if (params == null) return;
        String useLocalData = params.get("use_local");
        if (!TextUtils.isEmpty(useLocalData)) {
            try {
                // For example, use_local=1 with a list of BookDetailBean opens the local list.
                // use_local=0, a missing use_local or non-list data opens the remote list named by
                // source instead.
                if(Integer.parseInt(useLocalData) > 0
                        && data instanceof ArrayList) {
                    if(((ArrayList) data).size() == 0 || !(((ArrayList) data).get(0) instanceof BookDetailBean)){
                        return;
                    }
                    DisplayMoreListActivity.startActivityWithLocalData(context,(ArrayList) data,params.get("title"));
                    return;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        DisplayMoreListActivity.startActivity(context, params.get("source"), params.get("title"));
    }

    static String stripQuery(String urlPath) {
        // Only a "?" after the first character cuts the path: "gotoBookShelf?x=1" gives
        // "gotoBookShelf", while "?x=1" is returned whole.
        int index = urlPath.indexOf("?");
        if (index > 0) {
            return urlPath.substring(0, index);
        } else {
            return urlPath;
        }
    }

    /**
     * 截取“url”中的参数(获取“url”中的所有参数，无论有序还是无序)
     */
    @Nullable
    public static Map<String, String> parseQuery(String urlPath) {
        if (TextUtils.isEmpty(urlPath)) return null;
        // Returns null when the path is empty, has no "?", starts with it or ends with it. For
        // "p?x=1&y=b%20c&z" the map holds x=1 and y="b c"; z is skipped, keys stay undecoded, and
        // a repeated key keeps its last value. A value that fails to decode makes the whole result
        // null.
        int index = urlPath.indexOf("?");
        if (index > 0 && index + 1 < urlPath.length()) {
            String query = urlPath.substring(index + 1);
            try {
                String[] queryParts = query.split("&");
                Map<String, String> mapRequest = new HashMap<>(queryParts.length);

                for (String queryPart : queryParts) {
                    // a part without "=" is skipped; a value may itself hold "="
                    String[] queryKeyValue = queryPart.split("=", 2);
                    if (queryKeyValue.length == 2) {
                        mapRequest.put(queryKeyValue[0], URLDecoder.decode(queryKeyValue[1], "UTF-8"));
                    }
                }

                return mapRequest;
            } catch (Throwable throwable) {
            }
        }

        return null;
    }

    /**
     * Puts each query pair as a String extra; parts without a value are skipped.
     */
    private static void putQueryExtras(Intent intent, String urlPath) {
        // Unlike parseQuery, values are not URL-decoded and each part is split on every "=", so
        // "k=a=b" stores k as "a". A missing "?" or one at position 0 adds nothing.
        int index = urlPath.indexOf("?");
        if (index <= 0) return;

        String query = urlPath.substring(index + 1);
        String[] queryParts = query.split("&");

        if (queryParts.length <= 0) return;

        for (int i = 0; i < queryParts.length; i++) {
            String part = queryParts[i];
            String[] queryKeyValue = part.split("=");
            if (queryKeyValue.length >= 2) {
                intent.putExtra(queryKeyValue[0], queryKeyValue[1]);
            }
        }
    }


    private static void openWebView(Context context, String webViewUrl) {
        // The URL is passed unchanged, including full http or https links routed without a prefix.
        FishReaderWebViewActivity.start(context, webViewUrl);
    }

    private static void openBrowser(Context context, String webViewUrl) {
        // Opens the link with ACTION_VIEW in whatever app handles it; a failure such as no handler
        // is logged instead of thrown.
        Uri uri = Uri.parse(webViewUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

}
