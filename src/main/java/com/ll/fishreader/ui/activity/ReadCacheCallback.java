/*
 * Download callback that posts a ValueEvent carrying only the book id to the app event bus on
 * every progress report, dropping the count and total, and shows a toast on failure.
 */
package com.ll.fishreader.ui.activity;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.event.ValueEvent;
import com.ll.fishreader.model.cache.DownloadCallback;
import com.ll.fishreader.utils.ToastUtils;

class ReadCacheCallback implements DownloadCallback {
    final ReadActivity activity;

    ReadCacheCallback(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Exception ex) {
        ToastUtils.show("");
    }

    @Override
    public void onProgress(String bookId, int progress, int total) {
        EventBus.getInstance().post(new ValueEvent(bookId));
    }

    @Override
    public void onFinish(String bookId) {

    }
}
