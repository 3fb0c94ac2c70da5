/*
 * Contract between the chapter screen and its presenter: the presenter's loadChapters takes a book
 * id, and the view receives the book's detail and its chapter list.
 */
package com.ll.fishreader.bookdetail.presenter.contract;

import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

public interface BookChapterContract {

    interface BookChapterView extends MvpContract.MvpView {
        void showBookDetail(BookDetailBean bookDetail);

        void showChapters(List<BookChapterBean> chapters);
    }

    interface ChapterPresenterContract extends MvpContract.MvpPresenter<BookChapterView> {
        void loadChapters(String bookId);
    }
}
