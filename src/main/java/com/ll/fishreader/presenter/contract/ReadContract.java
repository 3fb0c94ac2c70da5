/*
 * Declares the calls between the reading screen and ReadPresenter: chapter lists, ad-free time,
 * reward results and the new-user gift's progress, claim and login prompt.
 */
package com.ll.fishreader.presenter.contract;

import android.app.Activity;
import android.content.Intent;

import com.ll.fishreader.bookdetail.data.UserLostRec;
import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.local.request.GiftRequest;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;
import java.util.Map;

public interface ReadContract {

    interface View extends MvpContract.MvpView {
        void onProgress(long progress);

        /**
         * @param cachedResp the list is the server's, to be shown and kept; otherwise it is only
         *                   shown when nothing is shown yet
         */
        void onChaptersLoaded(List<BookChapterBean> chapters, String source, String operationCpId,
                              List<UserLostRec> userLostRecs, boolean cachedResp);

        /**
         * Receives the remaining ad-free time exactly as the server reports it.
         */
        void updateAdVisibility(long adFreeTimeExpire);

        /**
         * ReadPresenter maps GiftRequest.class to the number of chapters to read.
         */
        void showNewUserGift(Map<Class, ?> resultMap);

        void onNewUserGiftComplete();

        /**
         * Called with 0 when no chapters are left to read.
         */
        void onGiftMissionStep(int surplus);

        void updateGiftProgress(int progress, int max);

        /**
         * Called when the gift claim fails.
         */
        void hideNewUserGift();

        void onLoginRequired();

        /**
         * adType 1 carries a coin count and adType 3 an ad-free time.
         */
        void showRewardResult(int count, int adType);
    }

    interface Presenter extends MvpContract.MvpPresenter<View> {
        void handleIntent(Intent intent);

        void requestChapters(String bookId, String source, String uuSource, String cpId);

        void queryGiftProgress(GiftRequest request);

        void receiveNewUserGift(Activity activity);

        void onLoginSuccess();

        void start();

        void stop();
    }
}
