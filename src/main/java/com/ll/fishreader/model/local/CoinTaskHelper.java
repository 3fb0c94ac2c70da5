/*
 * The host must call resume when the screen gains focus, pause when it loses it, and release when
 * it ends. Reading time builds up across pauses in readMillis, and a main-thread handler fires
 * collect once the total reaches READ_MILLIS. The collected flag keeps that to one request per
 * helper.
 */
package com.ll.fishreader.model.local;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The reading coin task: after READ_MILLIS of reading in this screen the task is collected from
 * the server, and the coin animation plays once.
 */
public class CoinTaskHelper {
    static final long READ_MILLIS = 30 * 60 * 1000L;
    private static final String TASK_TYPE = "read_30";
    private static final long SHOW_MILLIS = 2000L;

    private final LottieAnimationView coinView;
    private final CompositeDisposable disposables;
    private final String bookId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable readTimeReached = this::collect;
    private long readMillis;
    /**
     * -1 means the timer is not running; otherwise it holds the elapsedRealtime at which reading
     * resumed.
     */
    private long resumedAt = -1;
    private boolean collected;

    public CoinTaskHelper(Activity activity, LottieAnimationView coinView, CompositeDisposable disposables, String bookId) {
        this.coinView = coinView;
        this.disposables = disposables;
        this.bookId = bookId;
    }

    public void resume() {
        if (collected || resumedAt >= 0) {
            return;
        }
        resumedAt = SystemClock.elapsedRealtime();
        // Waits only for the time still needed: with 10 minutes already read, the callback fires
        // after 20 minutes.
        handler.postDelayed(readTimeReached, Math.max(0, READ_MILLIS - readMillis));
    }

    public void pause() {
        handler.removeCallbacks(readTimeReached);
        if (resumedAt >= 0) {
            // Adds the time read since resume, measured on the monotonic clock so changes to the
            // wall clock do not affect it.
            readMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }

    public void release() {
        pause();
        handler.removeCallbacksAndMessages(null);
        coinView.cancelAnimation();
    }

    private void collect() {
        // Set before the request so later resume calls return at once and no second collection is
        // scheduled.
        collected = true;
        resumedAt = -1;
        disposables.add(BookRepository.getInstance().collectTask(bookId, TASK_TYPE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCoin, LogUtils::error));
    }

    private void showCoin() {
        coinView.setVisibility(View.VISIBLE);
        coinView.playAnimation();
        // The hide is posted on the same handler, so release removes it along with the timer.
        handler.postDelayed(() -> coinView.setVisibility(View.GONE), SHOW_MILLIS);
    }
}
