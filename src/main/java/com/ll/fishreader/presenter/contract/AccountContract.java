/*
 * Declares how the account page's view and presenter talk. The presenter loads the data and hands
 * the user detail and welfare ads back through the View callbacks.
 */
package com.ll.fishreader.presenter.contract;

import com.ll.fishreader.model.bean.UserDetail;
import com.ll.fishreader.model.bean.WelfareAd;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

/**
 * The account page: the signed-in user's detail and the welfare activities.
 */
public interface AccountContract {

    interface View extends MvpContract.MvpView {
        void finishUserDetail(UserDetail userDetail);

        void finishWelfareAds(List<WelfareAd> welfareAds);
    }

    interface Presenter extends MvpContract.MvpPresenter<View> {
        void loadAccount();

        /**
         * Loads a book list for the account page; the View declares no matching callback.
         */
        void loadBookList();
    }
}
