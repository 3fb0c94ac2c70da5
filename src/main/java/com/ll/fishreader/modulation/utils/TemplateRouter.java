package com.ll.fishreader.modulation.utils;

import android.content.Context;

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
}
