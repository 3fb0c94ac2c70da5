/*
 * Connects the chapter-end page's presenter, which loads by book id, to a View receiving related
 * books.
 */
package com.ll.fishreader.presenter.contract;

import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

public interface ChapterEndContract {

    interface View extends MvpContract.MvpView {
        void finishRelatedBooks(List<BookDetailBean> books);
    }

    interface Presenter extends MvpContract.MvpPresenter<View> {
        void loadChapterEnd(String bookId);
    }
}
