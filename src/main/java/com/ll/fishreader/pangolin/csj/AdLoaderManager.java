/*
 * Shows rewarded videos from a single shared instance and turns a verified reward into a server
 * request and an event. loadAd shows the video held in cachedAd if there is one; otherwise it
 * loads a video through the SDK and shows it from the load callback. With isCache, a second load
 * runs at the same time and fills cachedAd for the next call. When the video's listener reports a
 * verified reward, reward runs the request on the io scheduler and posts the event on the main
 * thread. The request is tracked in a CompositeDisposable that is replaced once disposed.
 */
package com.ll.fishreader.pangolin.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.model.bean.VideoRewardBean;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.utils.LogUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Rewarded videos (CSJ). The reward of a watched video goes to the server by index: 1 coins, 2 the
 * welfare video task, 3 ad-free time; then an AdFreeRewardEvent tells the pages.
 */
public class AdLoaderManager {
    private static final String TAG = "AdLoaderManager";
    private static final String CODE_ID = "CSJ_REWARD_VIDEO_CODE_ID";
    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final AdLoaderManager INSTANCE = new AdLoaderManager();
    /**
     * In RxJava, a disposed CompositeDisposable disposes anything later added to it. disposables()
     * therefore swaps in a new one, so that reward requests made after a screen ended the old set
     * still run.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A video loaded ahead, shown by the next loadAd.
     */
    private TTRewardVideoAd cachedAd;

    public static AdLoaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Holds the reward requests, so a screen can end them with its own disposables.
     */
    public Disposable getLoadDisposable() {
        // Disposing what this returns cancels every pending reward request. The next reward then
        // gets a fresh composite from disposables().
        return disposables();
    }

    /**
     * Synchronized so that two threads racing here after disposal end up sharing one new composite
     * rather than each creating its own.
     */
    private synchronized CompositeDisposable disposables() {
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    /**
     * Shows the video loaded ahead, else loads one and shows it. With isCache the next video is
     * loaded ahead.
     */
    public void loadAd(Activity activity, int index, boolean isCache) {
        // The field is read and cleared before the video is shown, so a cached video is shown at
        // most once.
        TTRewardVideoAd ad = cachedAd;
        cachedAd = null;
        if (ad != null) {
            show(activity, ad, index);
        } else {
            // When nothing was cached, the video is shown only if the load succeeds; a load error
            // is only logged and nothing appears.
            load(activity, loaded -> show(activity, loaded, index));
        }
        if (isCache) {
            // Each cache load overwrites any earlier cachedAd. When no video was cached, this load
            // runs alongside the one above, one load for showing and one for the next call.
            load(activity, loaded -> cachedAd = loaded);
        }
    }

    private void load(Activity activity, Loaded loaded) {
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(CODE_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("")
                .setOrientation(1)
                .build();
        // AdManagerHolder.get() is null before AdManagerHolder.init, so init must run before any
        // load.
        AdManagerHolder.get().createAdNative(activity).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                loaded.onLoaded(ad);
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.e(TAG, "reward video failed: " + code + ", " + message);
            }
        });
    }

    private void show(Activity activity, TTRewardVideoAd ad, int index) {
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // Only a verified reward reaches the server; a reward that is not verified brings
                // no request and no event.
                if (rewardVerify) {
                    reward(index);
                }
            }

            @Override
            public void onAdClose() {
            }
        });
        ad.showRewardVideoAd(activity);
    }

    private void reward(int index) {
        BookRepository repository = BookRepository.getInstance();
        Single<VideoRewardBean> request;
        // Example: index 2 calls getVideoTask. Any index other than 1, 2 or 3 returns here with no
        // request and no event.
        switch (index) {
            case 1:
                request = repository.getVideoCoin();
                break;
            case 2:
                request = repository.getVideoTask();
                break;
            case 3:
                request = repository.getVideoFreeAdvDuration();
                break;
            default:
                return;
        }
        // The request is subscribed on io and observed on the main thread, so EventBus.post runs
        // on the main thread.
        disposables().add(request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reward -> {
                    AdFreeRewardEvent event = new AdFreeRewardEvent();
                    // Index 3 gives reward type 3; indexes 1 and 2 give type 1. Example: index 1
                    // posts type 1, source 1, status 2, with the coin count from the response.
                    event.setRewardType(index == 3 ? 3 : 1);
                    event.setSource(index);
                    event.setStatus(2);
                    event.setCount(reward.getCoin());
                    EventBus.getInstance().post(event);
                }, error -> LogUtils.e(TAG, "reward of video " + index + " failed", error)));
    }

    /**
     * The callback for a finished load: either show the video at once or store it in cachedAd.
     */
    private interface Loaded {
        void onLoaded(TTRewardVideoAd ad);
    }
}
