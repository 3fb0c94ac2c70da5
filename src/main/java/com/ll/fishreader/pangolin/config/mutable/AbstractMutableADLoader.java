/*
 * Adapts the three ObjectPool hooks to the older names: handleAd forwards to onAdDestroy,
 * requestAds to shouldLoadAds with the same count, and getCapacity to getMaxPoolSize.
 */
package com.ll.fishreader.pangolin.config.mutable;

import android.support.annotation.NonNull;

/**
 * ObjectPool under the hook names of the older feed loaders.
 */
public abstract class AbstractMutableADLoader<T> extends ObjectPool<T> {
    protected abstract void onAdDestroy(@NonNull T ad);

    protected abstract boolean shouldLoadAds(int loadNum);

    protected abstract int getMaxPoolSize();

    @Override
    protected void handleAd(@NonNull T ad) {
        onAdDestroy(ad);
    }

    @Override
    protected boolean requestAds(int req) {
        return shouldLoadAds(req);
    }

    @Override
    public int getCapacity() {
        return getMaxPoolSize();
    }
}
