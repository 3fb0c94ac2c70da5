/*
 * Keeps a small pool of feed native ads filled from a list of position ids, with one SDK loader
 * per id. loadAds builds those loaders into loaderQueue, resets loaderIterator and asks for as
 * many ads as the pool has free slots. Later pool requests arrive through requestAds and
 * tryLoadAds, which hand each request to the next loader in turn, wrapping back to the first. Each
 * loader's listener moves to the io scheduler, wraps the returned SDK ads as FeedNativeAd and adds
 * them to the pool, or calls wakeWaiters when nothing came back or the load failed. getNativeAd
 * takes one pooled ad and reports a "nodata" stat when none is available.
 */
package com.ll.fishreader.pangolin.juhe;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.AdEntry;
import com.ll.fishreader.pangolin.FeedNativeAd;
import com.ll.fishreader.pangolin.config.mutable.ObjectPool;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.utils.LogUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 矩阵聚合广告加载器
 * <p>按顺序轮询各广告位的加载器请求广告, 见 {@link #tryLoadAds(int)}
 */
@SuppressWarnings({"unchecked"})
@Deprecated
public class JuheNativeAdLoader extends ObjectPool implements AdEntry {
    private static final Boolean DEBUG = false;

    // The pool capacity returned by getCapacity.
    private static final int CAPACITY = 2;

    private static final String TAG = JuheNativeAdLoader.class.getSimpleName();

    /**
     * see also {@link #loaderQueue}
     */
    @Nullable
    private Iterator<TorchNativeAdLoader> loaderIterator;

    // One loader per position id, in the order given to loadAds; rebuilt from scratch on every
    // non-empty loadAds call.
    private LinkedBlockingQueue<TorchNativeAdLoader> loaderQueue = new LinkedBlockingQueue<>();

    public JuheNativeAdLoader() {
    }

    @Override
    protected void handleAd(@NonNull Object o) {
        // Pooled items here are always the FeedNativeAd objects built in convertAds, so the cast
        // holds and the discarded ad is released.
        discardAd((FeedNativeAd) o);
    }

    /**
     * 使用轮询到的下一个广告位加载器请求广告
     *
     * @return 是否发起了请求
     */
    private synchronized boolean tryLoadAds(int req) {
        // A request for zero or fewer ads issues nothing; false tells the pool no load was
        // started.
        if (req <= 0) {
            return false;
        }

        // loaderIterator stays null until the first loadAds, so nothing can be requested before
        // position ids are known.
        if (loaderIterator != null && loaderQueue.size() != 0) {
            // Round-robin wrap: with ids A, B, C, the fourth call finds the iterator exhausted,
            // renews it and requests from A again.
            if (!loaderIterator.hasNext()) {
                loaderIterator = loaderQueue.iterator();
            }

            TorchNativeAdLoader loader = loaderIterator.next();
            if (loader == null) {
                LogUtils.error(TAG, "TorchNativeAdLoader is null!");
                wakeWaiters();
                return false;
            }
            // The whole request goes to this single loader; true only means a request was sent,
            // not that ads arrived.
            loader.loadAds(req);
            return true;
        }

        // With no loaders there is nothing to wait for, so waiters are woken here instead of by a
        // listener.
        wakeWaiters();
        return false;
    }

    @Override
    public FeedNativeAd getNativeAd() {
        FeedNativeAd feedAd = (FeedNativeAd) takeAd();
        if (feedAd == null) {
            ActionStat.create("ggtcsn").put("ad_type", "source_juhe").put("error_type", "nodata").report();
        }
        return feedAd;
    }

    @Override
    public void loadAds(List<String> positionIds) {
        // An empty list returns early and keeps the previous loaders and iterator.
        if (positionIds.size() == 0) {
            return;
        }

        loaderQueue.clear();
        for (String positionId : positionIds) {
            TorchAdSpace adSpace = new TorchAdSpace(positionId);
            TorchNativeAdLoader loader = TorchAd.getNativeAdLoader(App.getAppContext(), new JuheNativeAdListener(positionId), adSpace);
            loaderQueue.add(loader);
        }

        loaderIterator = loaderQueue.iterator();
        // Only the first loader is asked here, for every free slot at once; the other loaders are
        // reached by later requestAds calls.
        tryLoadAds(getFreeSlots());
    }

    @Override
    public void refresh() {
        releaseAll();
    }

    /**
     * @param ad 用于适配加载瀑布流广告的Ad
     */
    protected void discardAd(@NonNull FeedNativeAd ad) {
        ad.release();
    }

    @Override
    protected boolean requestAds(int req) {
        return tryLoadAds(req);
    }

    @Override
    protected int getMaxConcurrentLoads() {
        // Reported as the number of position ids, for example 3 for ids A, B, C.
        return loaderQueue.size();
    }

    @Override
    public int getCapacity() {
        return CAPACITY;
    }

    class JuheNativeAdListener implements TorchAdLoaderListener {
        String spaceId;

        @Override
        @SuppressWarnings("unchecked")
        public void onAdLoadSuccess(Object obj) {
            onAdsLoaded((List<TorchNativeAd>) obj);
        }

        JuheNativeAdListener(String spaceId) {
            this.spaceId = spaceId;
        }

        public void onAdsLoaded(@Nullable List<TorchNativeAd> list) {
            // Conversion runs on the io scheduler instead of inside the SDK callback.
            Schedulers.io().scheduleDirect(() -> convertAds(list));
        }

        private void convertAds(@Nullable final List<TorchNativeAd> list) {
            if (null != list && list.size() > 0) {
                if (DEBUG) {
                    Log.e(TAG, "mAdCacheQueryQueue, adsize : " + list.size());
                }
                List<FeedNativeAd> appAds = new ArrayList<>();
                for (TorchNativeAd ad : list) {
                    if (ad != null) {
                        try {
                            // A failing conversion is caught per ad, so one bad ad is skipped
                            // while the rest of the list is still added.
                            FeedNativeAd feedNativeAd = new FeedNativeAd().bindTorchAd(ad);
                            appAds.add(feedNativeAd);

                            if (DEBUG) {
                                Log.i("AdvertisementManager", String.format(Locale.getDefault(), "TorchNativeAd loaded, configSpaceId=%s", ad.getAdSpaceId()));
                            }
                        } catch (Exception e) {
                            if (DEBUG) {
                                Log.e(TAG, "TorchNativeAd to BitmapTorchNativeAd Eror : " + e.getMessage());
                            }
                        }
                    }
                }
                addAllAds(appAds);
            } else {
                // A null or empty result adds nothing, so waiters are woken rather than left
                // waiting on this request.
                wakeWaiters();
            }
        }

        @Override
        public void onAdLoadFailed(int reason, String msg) {
            // Waiters are woken before logging, so a failed load never leaves them waiting.
            wakeWaiters();
            LogUtils.error(TAG, String.format(Locale.getDefault(),
                    "TorchNativeAd configSpaceId=%s, onAdLoadFailed %d, %s", spaceId, reason, msg));
        }
    }
}
