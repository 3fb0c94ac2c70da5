/*
 * Connects the category page's presenter to a View that receives the categories in one
 * BookSortPackage.
 */
package com.ll.fishreader.presenter.contract;

import com.ll.fishreader.model.bean.sort.BookSortPackage;
import com.ll.fishreader.ui.base.MvpContract;

/**
 * The book categories for male and female readers.
 */
public interface BookSortContract {

    interface View extends MvpContract.MvpView {
        void finishSorts(BookSortPackage sorts);
    }

    interface Presenter extends MvpContract.MvpPresenter<View> {
        void loadSorts();
    }
}
