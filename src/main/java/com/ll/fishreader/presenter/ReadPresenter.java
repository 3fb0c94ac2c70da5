/*
 * Drives the reading screen's server work and reports to its View. handleIntent starts everything:
 * it keeps the book id, listens for AdFreeRewardEvent on the main thread, queries the remaining
 * ad-free time, and asks whether the new-user gift applies. The gift then needs giftShown,
 * started, GIFT_CHAPTERS distinct chapters in chaptersRead, and a login before receiveNewUserGift
 * claims it. Chapter lists come from requestChapters, with the stored list as a fallback. Every
 * subscription is registered through addDisposable.
 */
package com.ll.fishreader.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.bookdetail.data.BookChapterInfo;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.model.local.request.GiftRequest;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.pangolin.csj.AdFreeRewardEvent;
import com.ll.fishreader.presenter.contract.ReadContract;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.ui.base.BasePresenter;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ResponseMapper;
import com.ll.fishreader.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The reader's server side: the chapter list (with the stored one when the server fails), the
 * ad-free time, rewards of watched videos, and the new-user gift, earned by reading
 * GIFT_CHAPTERS chapters and then received by a tap on its banner.
 */
public class ReadPresenter extends BasePresenter<ReadContract.View> implements ReadContract.Presenter {
    private static final String TAG = "ReadPresenter";
    static final int GIFT_CHAPTERS = 3;
    /** AdFreeRewardEvent: ad-free time was granted. */
    private static final int REWARD_AD_FREE = 3;
    /** AdFreeRewardEvent: coins were granted. */
    private static final int REWARD_COIN = 1;
    /**
     * AdFreeRewardEvent status of a video that was played; the granted time is then shown from the
     * ad config.
     */
    private static final int REWARD_PLAYED = 2;

    /**
     * Null when the intent carries no book.
     */
    private String bookId;
    /**
     * Set by start and cleared by stop; chapters read while it is false do not count towards the
     * gift.
     */
    private boolean started;
    /**
     * Set only when the server reports the new-user task with status 0; without it, gift progress
     * is never counted.
     */
    private boolean giftShown;
    private boolean giftReceived;
    /**
     * Distinct chapter indexes read for the gift, so rereading a chapter does not count twice.
     */
    private final Set<Integer> chaptersRead = new HashSet<>();

    @Override
    public void handleIntent(Intent intent) {
        CollBookBean book = intent.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK);
        bookId = book != null ? book.getId() : null;
        // Rewards are handled on the main thread because onReward calls the View directly.
        addDisposable(EventBus.getInstance().ofType(AdFreeRewardEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReward, LogUtils::error));
        queryAdFreeTime();
        addDisposable(BookRepository.getInstance().getWelfareNewUser()
                .compose(ResponseMapper::transform)
                .subscribe(task -> {
                    // Status 0 is the only case that shows the gift banner. It passes
                    // GIFT_CHAPTERS under the GiftRequest key as the target.
                    if (task.getStatus() == 0 && mView != null) {
                        giftShown = true;
                        mView.showNewUserGift(Collections.singletonMap(GiftRequest.class, GIFT_CHAPTERS));
                    }
                }, LogUtils::error));
    }

    private void queryAdFreeTime() {
        addDisposable(BookRepository.getInstance().getRemainingTime()
                .compose(ResponseMapper::transform)
                .subscribe(remaining -> {
                    if (mView != null) {
                        mView.updateAdVisibility(remaining);
                    }
                }, LogUtils::error));
    }

    /**
     * Branch order: a coin reward is shown with its count; any type other than ad-free is ignored;
     * an ad-free reward not in the played status is granted by the server first; a played video
     * shows the configured ad-free time. Both ad-free branches end by refreshing the remaining
     * time.
     */
    private void onReward(AdFreeRewardEvent event) {
        if (mView == null) {
            return;
        }
        if (event.getType() == REWARD_COIN) {
            mView.showRewardResult(event.getCount(), REWARD_COIN);
            return;
        }
        if (event.getType() != REWARD_AD_FREE) {
            return;
        }
        if (event.getStatus() != REWARD_PLAYED) {
            // A search ad's page was closed: the server grants the time first.
            addDisposable(BookRepository.getInstance().getVideoFreeAdvDuration()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(granted -> queryAdFreeTime(), LogUtils::error));
            return;
        }
        mView.showRewardResult(ReaderManager.getInstance().getAdConfig().getAdFreeTime(), REWARD_AD_FREE);
        queryAdFreeTime();
    }

    @Override
    public void requestChapters(String bookId, String source, String uuSource, String cpId) {
        addDisposable(com.ll.fishreader.bookdetail.model.remote.BookRepository.getInstance()
                .getBookChapters(bookId, source, uuSource, cpId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> onChapters(info, source, cpId), error -> onChaptersFailed(bookId, source, cpId, error)));
    }

    private void onChapters(BookChapterInfo info, String source, String cpId) {
        if (mView == null) {
            return;
        }
        List<BookChapterBean> chapters = info.getChapters();
        if (chapters == null || chapters.isEmpty()) {
            mView.showError();
            return;
        }
        // An empty "from" in the response falls back to the source the request was made with.
        String from = TextUtils.isEmpty(info.getFrom()) ? source : info.getFrom();
        // Passing true marks the list as the server's own, to be shown and kept.
        mView.onChaptersLoaded(chapters, from, cpId, info.getUserLostRec(), true);
        mView.complete();
    }

    /** Falls back on the chapters stored for the book. */
    private void onChaptersFailed(String bookId, String source, String cpId, Throwable error) {
        LogUtils.error(TAG, "chapter list failed: " + error);
        addDisposable(CollBookManager.getInstance().getChapters(bookId)
                .compose(ResponseMapper::transform)
                .subscribe(chapters -> {
                    if (mView != null && !chapters.isEmpty()) {
                        mView.onChaptersLoaded(chapters, source, cpId, null, false);
                    }
                }, LogUtils::error));
        // The error shows right after the stored-list request is made, whatever that request
        // returns.
        if (mView != null) {
            mView.showError();
        }
    }

    @Override
    public void queryGiftProgress(GiftRequest request) {
        // Checking the size before add stops a fourth chapter from being recorded. A duplicate
        // index makes add return false and ends the call. Example with GIFT_CHAPTERS 3 and
        // chapters 5, 6, 6, 7: this gives 1/3, then 2/3, then nothing, then the bar fills.
        if (!started || !giftShown || giftReceived || mView == null
                || chaptersRead.size() >= GIFT_CHAPTERS || !chaptersRead.add(request.getChapterIndex())) {
            return;
        }
        if (chaptersRead.size() < GIFT_CHAPTERS) {
            mView.updateGiftProgress(chaptersRead.size(), GIFT_CHAPTERS);
        } else {
            // The read mission is done (none left): the bar fills.
            mView.onGiftMissionStep(0);
        }
    }

    @Override
    public void receiveNewUserGift(Activity activity) {
        // Only a completed read mission can be claimed, and only once it has succeeded.
        if (giftReceived || chaptersRead.size() < GIFT_CHAPTERS || mView == null) {
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            mView.onLoginRequired();
            return;
        }
        addDisposable(BookRepository.getInstance().getNewUserReadTask(bookId)
                .compose(ResponseMapper::transform)
                .subscribe(message -> {
                    // Marked received only on success, so after a failure the banner is hidden,
                    // but a later call could claim again.
                    giftReceived = true;
                    ToastUtils.show(message);
                    if (mView != null) {
                        mView.onNewUserGiftComplete();
                    }
                }, error -> {
                    LogUtils.error(error);
                    if (mView != null) {
                        mView.hideNewUserGift();
                    }
                }));
    }

    @Override
    public void onLoginSuccess() {
        // Retries the claim after login; the same checks run again, and no activity is passed.
        receiveNewUserGift(null);
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }
}
