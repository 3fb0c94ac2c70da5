package com.ll.fishreader.pangolin.config.mutable;

import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Pool of loaded ads of a fixed capacity. Taking an ad refills the free slots through requestAds
 * (or fill), with at most getMaxConcurrentLoads() loads at a time; every load ends with addAllAds
 * or wakeWaiters.
 */
public abstract class ObjectPool<T> implements Waitable {
    /**
     * Longest wait for a load in waitForLoad.
     */
    private static final long WAIT_MILLIS = 3000;
    private final LinkedList<T> items = new LinkedList<>();
    private int loads;

    public abstract int getCapacity();

    protected int getMaxConcurrentLoads() {
        return 1;
    }

    /**
     * Starts a load of req ads. Returns whether a load started; when none did, waiters are woken.
     */
    protected boolean requestAds(int req) {
        return fill(req);
    }

    protected boolean fill(int req) {
        wakeWaiters();
        return false;
    }

    /**
     * An ad leaves the pool without being taken: released, or over capacity.
     */
    protected void handleAd(@NonNull T ad) {
    }

    protected void onDataAvailable(@NonNull T ad) {
        onItemAdded(ad);
    }

    protected void onItemAdded(@NonNull T ad) {
    }

    /**
     * The oldest ad, or null when the pool is empty. Either way the free slots are refilled.
     */
    public T takeAd() {
        T ad;
        synchronized (this) {
            ad = items.poll();
        }
        load();
        return ad;
    }

    /**
     * Ends a load with its ads. Ads beyond the capacity go to handleAd.
     */
    public void addAllAds(List<? extends T> ads) {
        List<T> added = new ArrayList<>();
        List<T> extra = new ArrayList<>();
        synchronized (this) {
            for (T ad : ads) {
                if (items.size() < getCapacity()) {
                    items.add(ad);
                    added.add(ad);
                } else {
                    extra.add(ad);
                }
            }
            endLoad();
        }
        for (T ad : extra) {
            handleAd(ad);
        }
        for (T ad : added) {
            onDataAvailable(ad);
        }
    }

    /**
     * Ends a load that brought no ads.
     */
    public synchronized void wakeWaiters() {
        endLoad();
    }

    public void releaseAll() {
        List<T> released;
        synchronized (this) {
            released = new ArrayList<>(items);
            items.clear();
        }
        for (T ad : released) {
            handleAd(ad);
        }
    }

    public synchronized int getFreeSlots() {
        return Math.max(0, getCapacity() - items.size());
    }

    /**
     * Off the main thread this waits (up to WAIT_MILLIS) for the running loads; on it, the loads
     * answer on the main looper, so it only reports what is pooled.
     */
    @Override
    public boolean waitForLoad(boolean autoLoad) {
        if (autoLoad) {
            load();
        }
        boolean wait = autoLoad && Looper.myLooper() != Looper.getMainLooper();
        synchronized (this) {
            long end = System.currentTimeMillis() + WAIT_MILLIS;
            long left = WAIT_MILLIS;
            while (wait && items.isEmpty() && loads > 0 && left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                left = end - System.currentTimeMillis();
            }
            return !items.isEmpty();
        }
    }

    private void load() {
        int req;
        synchronized (this) {
            req = getFreeSlots();
            if (req <= 0 || loads >= getMaxConcurrentLoads()) {
                return;
            }
            loads++;
        }
        requestAds(req);
    }

    private void endLoad() {
        if (loads > 0) {
            loads--;
        }
        notifyAll();
    }
}
