package com.ll.fishreader.modulation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;

/**
 * Where the store's taps lead: a book's detail page, or a route (act_url) handled by UrlRouter.
 */
public class TemplateRouter {

    public static void openBookDetail(Context context, String bookId) {
        BookDetailActivity.start(context, bookId);
    }

    public static void route(Context context, String url) {
        UrlRouter.route(context, url, null);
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
}
