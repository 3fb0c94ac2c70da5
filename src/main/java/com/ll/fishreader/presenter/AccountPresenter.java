/*
 * Loads the signed-in user's details and the welfare ad list for the account screen. Each load
 * method subscribes a BookRepository request on an io thread and delivers on the main thread. It
 * registers the subscription through addDisposable so it is disposed along with the presenter's
 * others. Successes go to the view; failures are only logged, and the view gets no error callback.
 */
package com.ll.fishreader.presenter;

import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.model.bean.UserDetail;
import com.ll.fishreader.model.bean.WelfareAd;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.presenter.contract.AccountContract;
import com.ll.fishreader.ui.base.BasePresenter;
import com.ll.fishreader.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AccountPresenter extends BasePresenter<AccountContract.View> implements AccountContract.Presenter {

    @Override
    public void loadAccount() {
        addDisposable(
                BookRepository.getInstance()
                        .getUserInfo()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::showAccount,
                                AccountPresenter::showAccountError
                        )
        );
    }

    /**
     * The view is updated before LoginManager caches the detail. Both steps run on the main thread
     * because of observeOn.
     */
    private void showAccount(UserDetail userDetail) throws Exception {
        mView.finishUserDetail(userDetail);
        LoginManager.getInstance().setUserDetail(userDetail);
    }

    /**
     * Static because it uses no presenter state. Only the error's toString is logged, and the view
     * keeps whatever it showed before.
     */
    private static void showAccountError(Throwable throwable) throws Exception {
        LogUtils.error(throwable.toString());
    }

    @Override
    public void loadBookList() {
        addDisposable(
                BookRepository.getInstance()
                        .getWelfareActivities()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::showBookList,
                                AccountPresenter::showBookListError
                        )
        );
    }

    /**
     * Passes the list from getWelfareActivities to the view unchanged, with no filtering or empty
     * check.
     */
    private void showBookList(List<WelfareAd> welfareAds) throws Exception {
        mView.finishWelfareAds(welfareAds);
    }

    private static void showBookListError(Throwable throwable) throws Exception {
        LogUtils.error(throwable.toString());
    }
}
