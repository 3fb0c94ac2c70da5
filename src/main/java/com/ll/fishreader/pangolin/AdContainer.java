/*
 * Pairs an ad value with its AdReporter so request-count statistics travel with the ad; setReqNum
 * passes straight through to the reporter.
 */
package com.ll.fishreader.pangolin;

import android.support.annotation.NonNull;

/**
 * 广告容器，以便使用广告外的功能，例如广告统计
 */
public class AdContainer<T> {
    private T value;
    private AdReporter reporter;

    public AdContainer(@NonNull T value, @NonNull AdReporter reporter) {
        this.value = value;
        this.reporter = reporter;
    }

    public void setReqNum(int reqNum) {
        this.reporter.setReqNum(reqNum);
    }

    @NonNull
    public T getValue() {
        return value;
    }
}
