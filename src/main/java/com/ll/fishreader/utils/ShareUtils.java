package com.ll.fishreader.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ll.fishreader.social.data.ShareResult;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Shares a page through Android's share sheet. The message is the JSON the callers build:
 * title, summary, imageURI, shareUrl.
 */
public class ShareUtils {
    public static final String SHARE_URL_PREFIX = UrlConfig.getServerUrl() + "page/share?book_id=";

    /** Emits one ShareResult once the share sheet opens; an error when nothing can share text. */
    public static Observable<ShareResult> share(Activity activity, JSONObject message) {
        return Observable.fromCallable(() -> {
            String title = message.optString("title");
            StringBuilder text = new StringBuilder(title);
            String summary = message.optString("summary");
            if (!TextUtils.isEmpty(summary)) {
                text.append('\n').append(summary);
            }
            String url = message.optString("shareUrl");
            if (!TextUtils.isEmpty(url)) {
                text.append('\n').append(url);
            }
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, text.toString());
            activity.startActivity(Intent.createChooser(send, title));
            return new ShareResult();
        });
    }
}
