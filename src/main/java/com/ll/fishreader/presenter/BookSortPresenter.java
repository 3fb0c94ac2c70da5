/*
 * Loads the category catalogue, split into male and female lists, removes categories with zero
 * books, and hands the result to the view. The map comes after observeOn, so the filter runs on
 * the main thread. showSorts passes the package to the view and then calls complete. Any failure,
 * including one inside the filter, calls showError and logs the throwable.
 */
package com.ll.fishreader.presenter;

import com.ll.fishreader.bookstore.model.repository.BookStoreRepository;
import com.ll.fishreader.model.bean.BookSortBean;
import com.ll.fishreader.model.bean.sort.BookSortPackage;
import com.ll.fishreader.presenter.contract.BookSortContract;
import com.ll.fishreader.ui.base.BasePresenter;
import com.ll.fishreader.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.ListIterator;

public class BookSortPresenter extends BasePresenter<BookSortContract.View>
        implements BookSortContract.Presenter {

    @Override
    public void loadSorts() {
        addDisposable(BookStoreRepository.getInstance()
                .getBookSorts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(BookSortPresenter::filterEmptySorts)
                .subscribe(this::showSorts, this::showSortsError));
    }

    /**
     * Edits the package's own lists in place with ListIterator.remove, which avoids the
     * ConcurrentModificationException that removing inside a for-each loop would raise. For
     * example, male counts [3, 0, 5] become [3, 5]. A null list is skipped, while a null package
     * throws inside map and reaches showSortsError.
     */
    private static BookSortPackage filterEmptySorts(BookSortPackage result) throws Exception {
        List<BookSortBean> maleList = result.getMale();
        if (maleList != null) {
            for (ListIterator<BookSortBean> iterator = maleList.listIterator(); iterator.hasNext(); ) {
                BookSortBean sort = iterator.next();
                if (sort.getBookCount() == 0) {
                    iterator.remove();
                }
            }
        }

        List<BookSortBean> femaleList = result.getFemale();
        if (femaleList != null) {
            for (ListIterator<BookSortBean> iterator = femaleList.listIterator(); iterator.hasNext(); ) {
                BookSortBean sort = iterator.next();
                if (sort.getBookCount() == 0) {
                    iterator.remove();
                }
            }
        }

        return result;
    }

    private void showSorts(BookSortPackage sorts) throws Exception {
        mView.finishSorts(sorts);
        mView.complete();
    }

    private void showSortsError(Throwable throwable) throws Exception {
        mView.showError();
        LogUtils.error(throwable);
    }
}
