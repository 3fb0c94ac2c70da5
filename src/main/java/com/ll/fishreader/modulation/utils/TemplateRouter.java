package com.ll.fishreader.modulation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ll.fishreader.utils.LogUtils;

/**
 * Where the store's taps lead: a book's detail page, or a route (act_url) handled by UrlRouter.
 * Both screens are started by name until BookDetailActivity and UrlRouter are in the build; then
 * these calls become BookDetailActivity.start and UrlRouter.route.
 */
public class TemplateRouter {
    private static final String BOOK_DETAIL_ACTIVITY = "com.ll.fishreader.bookdetail.activity.BookDetailActivity";
    private static final String URL_ROUTER = "com.ll.fishreader.UrlRouter";

    public static void openBookDetail(Context context, String bookId) {
        start(context, new Intent().setClassName(context, BOOK_DETAIL_ACTIVITY).putExtra("extra_key_book_id", bookId));
    }

    /**
     * Starts a screen, in a new task when the context is not an Activity.
     */
    public static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void route(Context context, String url) {
        try {
            Class.forName(URL_ROUTER).getMethod("route", Context.class, String.class, Object.class)
                    .invoke(null, context, url, null);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }
}
