/*
 * Fetches pages of a gender's book list for a category through BookRepository.getBookListByGender,
 * one request per call. Both public methods deliver on the main thread and register the
 * subscription with addDisposable. Results go to finishSortBooks or finishMoreSortBooks, and
 * errors to showLoadError plus a log entry.
 */
package com.ll.fishreader.presenter;

import com.ll.fishreader.model.bean.BookListItem;
import com.ll.fishreader.model.flag.BookSortListType;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.presenter.contract.BookSortListContract;
import com.ll.fishreader.ui.base.BasePresenter;
import com.ll.fishreader.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BookSortListPresenter extends BasePresenter<BookSortListContract.View> implements BookSortListContract.Presenter {

    /**
     * Sends the same request as refreshSortBooks, with the same fixed -1 arguments. The two differ
     * in which view method receives the result, and this one first drops the requests still
     * running. Both failures call showLoadError and log the error.
     */
    @Override
    public void loadSortBooks(String gender, BookSortListType sort, String major, String minor, int start, int limit) {
        // Clearing first drops the subscriptions added before, so an earlier response of either
        // kind cannot reach the view after this request starts. It also drops any other
        // subscription this presenter holds.
        mDisposable.clear();
        // sort must be non-null because getNetName is called on it. start and limit are passed
        // through unchanged.
        addDisposable(BookRepository.getInstance()
                .getBookListByGender(
                        gender, sort.getNetName(), major, minor, -1, -1, start, limit
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::showSortBooks,
                        this::showSortError
                )
        );

    }

    private void showSortBooks(List<BookListItem> books) throws Exception {
        mView.finishSortBooks(books);
    }

    private void showSortError(Throwable throwable) throws Exception {
        mView.showLoadError();
        LogUtils.error(throwable);
    }

    @Override
    public void refreshSortBooks(String gender, BookSortListType sort, String major, String minor, int start, int limit) {
        // Nothing is cleared here, so a request still running can still deliver its result after
        // this one is sent.
        addDisposable(BookRepository.getInstance()
                .getBookListByGender(
                        gender, sort.getNetName(), major, minor, -1, -1, start, limit
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::showMoreBooks,
                        this::showMoreError
                )
        );
    }

    private void showMoreBooks(List<BookListItem> books) throws Exception {
        mView.finishMoreSortBooks(books);
    }

    private void showMoreError(Throwable throwable) throws Exception {
        mView.showLoadError();
        LogUtils.error(throwable);
    }
}
