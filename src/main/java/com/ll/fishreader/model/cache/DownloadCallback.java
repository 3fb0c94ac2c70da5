/*
 * Receives progress, completion and failure events for one book's download.
 */
package com.ll.fishreader.model.cache;

public interface DownloadCallback {
    void onProgress(String bookId, int currentIndex, int total);

    void onFinish(String bookId);

    void onError(Exception e);
}
