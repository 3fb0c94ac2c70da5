/*
 * Keeps a one-slot pool of search-result ads and fills it from the server. The constructor
 * requests ads for the free slots straight away; loadAds runs the fetch on the IO scheduler and
 * handles the result on the main thread. A non-empty result is added to the pool, while an empty
 * result or an error wakes waiting callers instead. While requests are live, it also listens for
 * web view results and posts an ad-free reward. createView takes one ad from the pool and binds it
 * into a new SearchAdView, and refresh cancels both subscriptions.
 */
package com.ll.fishreader.pangolin.searchAd;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.pangolin.AdReporter;
import com.ll.fishreader.pangolin.config.mutable.ObjectPool;
import com.ll.fishreader.pangolin.csj.AdFreeRewardEvent;
import com.ll.fishreader.pangolin.searchAd.api.SearchAdRepository;
import com.ll.fishreader.pangolin.searchAd.searchResultAd.SearchResultAd;
import com.ll.fishreader.pangolin.searchAd.view.SearchAdView;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.webview.event.WebViewResultEvent;
import com.ll.fishreader.widget.page.templates.recommend.RewardVideoQuota;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchResultAdManager extends ObjectPool<SearchResultAd> {
    /**
     * Used as the reporter ad id and as the attr value in every stat event for this ad type.
     */
    public static final String AD_ATTR_VALUE = "s221c471d9b";
    /**
     * Used as both the pool capacity and the concurrent-load limit, so at most one ad is held or
     * requested at a time.
     */
    private static final int DEFAULT_COUNT = 1;
    private Disposable eventDisposable;
    private CompositeDisposable disposables;
    private WeakReference<Activity> activityRef;
    private SearchAdRepository repository;
    private String bookId;

    SearchResultAdManager() {
        repository = new SearchAdRepository();
        requestAds(getFreeSlots());
    }

    @Override
    protected void onDataAvailable(@NonNull SearchResultAd data) {
        // Forwards to the onAdLoaded hook, which does nothing here.
        onAdLoaded(data);
    }

    protected void onAdLoaded(@NonNull SearchResultAd ad) {

    }

    /**
     * Both fields are nulled after disposal, so the next loadAds builds a fresh composite and a
     * fresh event subscription; callbacks of a disposed in-flight fetch no longer run.
     */
    public void refresh() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
        if (eventDisposable != null) {
            eventDisposable.dispose();
            eventDisposable = null;
        }
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setActivityRef(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    protected boolean requestAds(int freeSlots) {
        return loadAds(freeSlots);
    }

    @Override
    public int getCapacity() {
        return DEFAULT_COUNT;
    }

    @Override
    protected int getMaxConcurrentLoads() {
        return DEFAULT_COUNT;
    }

    /**
     * Synchronized so that concurrent callers cannot both create the composite or the event
     * subscription. It returns false with no request when freeSlots is zero or negative; true only
     * means a fetch was started, not that ads arrived.
     */
    private synchronized boolean loadAds(int freeSlots) {
        if (freeSlots <= 0) {
            return false;
        }
        // A new slot per request records the requested count and later reports how many ads came
        // back.
        SearchAdSlot slot = new SearchAdSlot();
        slot.setReqNum(freeSlots);
        Disposable disposable = repository.fetchAds(freeSlots)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ads -> onResultLoaded(slot, ads),
                        error -> onResultError(slot, error));

        // The composite is recreated whenever refresh has disposed and cleared it.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
        // Only one WebViewResultEvent subscription exists at a time; it is re-created after
        // refresh.
        if (eventDisposable == null || eventDisposable.isDisposed()) {
            eventDisposable = EventBus.getInstance()
                    .ofType(WebViewResultEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SearchResultAdManager::handleAdFreeEvent);
        }
        return true;
    }

    /**
     * For example, one returned ad reports 1 and goes into the pool. An empty list, which the
     * repository also produces when the response has no list, reports 0 and wakes waiters so they
     * stop waiting for an ad.
     */
    private void onResultLoaded(SearchAdSlot slot, List ads) throws Exception {
        if (ads != null && ads.size() > 0) {
            slot.reportNoCuPage(ads.size());
            addAllAds(ads);
        } else {
            slot.reportNoCuPage(0);
            wakeWaiters();
        }
    }

    /**
     * Reports an exception stat tagged with the current book id, logs the error, then wakes
     * waiters and reports zero ads, as for an empty result.
     */
    private void onResultError(SearchAdSlot slot, Throwable error) throws Exception {
        ActionStat.create("ggtcsn")
                .put("curpage_id", bookId)
                .put("attr", AD_ATTR_VALUE)
                .put("ad_type", "qh_search")
                .put("error_type", "qh_search exception")
                .report();
        LogUtils.error("SearchAdViewGenerator", "Failed to load search result AD!", error);
        wakeWaiters();
        slot.reportNoCuPage(0);
    }

    // Grants ad-free time when the ad web page opened from a search ad returns
    private static void handleAdFreeEvent(WebViewResultEvent event) throws Exception {
        // All three checks must pass: a result code of 0, the request code that SearchAdView puts
        // on its web view launch, and an ad-free quota that is not yet used up.
        if (event.getResultCode() == 0
                && event.getRequestCode() == SearchAdView.FREE_AD_REQUEST_CODE
                && !RewardVideoQuota.isWatchLimitReached(ReaderManager.getInstance().getAdConfig(), "_add_free_ad_time", true)) {
            AdFreeRewardEvent rewardEvent = new AdFreeRewardEvent();
            rewardEvent.setRewardType(3);
            rewardEvent.setSource(3);
            EventBus.getInstance().post(rewardEvent);
        }
    }

    View createView(Context context, boolean nightMode) {
        // A null ad means the pool is empty; a nodata stat is reported and no view is built.
        SearchResultAd ad = takeAd();
        if (ad == null) {
            ActionStat.create("ggtcsn")
                    .put("curpage_id", bookId)
                    .put("attr", AD_ATTR_VALUE)
                    .put("ad_type", "qh_search")
                    .put("error_type", "nodata")
                    .report();
            return null;
        }
        SearchAdView view = new SearchAdView(context);
        // The activity reference and book id are copied into each view for its click and show
        // reports.
        view.bindAd(ad, nightMode);
        view.setActivityRef(activityRef);
        view.setBookId(bookId);
        return view;
    }

    /**
     * Supplies the shared attr constant as the ad id for AdReporter.
     */
    static class SearchAdSlot extends AdReporter {
        @Override
        public String getAdId() {
            return AD_ATTR_VALUE;
        }
    }
}
