/*
 * Declares a paged ranking list. The first page goes to finishSortBooks and later pages to
 * finishMoreSortBooks, and a failed load goes to showLoadError.
 */
package com.ll.fishreader.presenter.contract;

import com.ll.fishreader.model.bean.BookListItem;
import com.ll.fishreader.model.flag.BookSortListType;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

/**
 * A ranking list of one gender, a page at a time.
 */
public interface BookSortListContract {

    interface View extends MvpContract.MvpView {
        void finishSortBooks(List<BookListItem> books);

        void finishMoreSortBooks(List<BookListItem> books);

        void showLoadError();
    }

    interface Presenter extends MvpContract.MvpPresenter<View> {
        /**
         * start and limit select the page: start is the offset and limit the page size.
         */
        void loadSortBooks(String gender, BookSortListType type, String major, String minor, int start, int limit);

        /**
         * Takes the same arguments as loadSortBooks, for reloading the list.
         */
        void refreshSortBooks(String gender, BookSortListType type, String major, String minor, int start, int limit);
    }
}
