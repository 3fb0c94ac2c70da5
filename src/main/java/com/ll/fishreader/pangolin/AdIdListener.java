package com.ll.fishreader.pangolin;

/**
 * Single-method callback that is handed an ad id.
 */
public interface AdIdListener {
    void onAdIdReceived(String adId);
}
