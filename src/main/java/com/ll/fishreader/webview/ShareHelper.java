package com.ll.fishreader.webview;

import com.ll.fishreader.social.data.ShareResult;
import com.ll.fishreader.utils.ShareUtils;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Shares what a web page asks to share.
 */
public class ShareHelper {

    public static Observable<ShareResult> share(FishReaderWebViewActivity activity, JSONObject params) {
        return ShareUtils.share(activity, params);
    }
}
