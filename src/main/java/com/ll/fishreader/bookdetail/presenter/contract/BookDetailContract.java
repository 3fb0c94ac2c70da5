/*
 * Contract between the book detail screen and its presenter: the presenter loads a book by id and
 * adds books to the shelf, and the view receives the detail with similar books and a chapter
 * preview, a loading state and the shelf result.
 */
package com.ll.fishreader.bookdetail.presenter.contract;

import com.ll.fishreader.bookdetail.data.ChapterContent;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

public interface BookDetailContract {

    interface BookDetailView extends MvpContract.MvpView {
        void showBookDetail(BookDetailBean bookDetail, List<BookDetailBean> similarBooks, ChapterContent chapterContent);

        void showLoading();

        void onAddShelfSuccess();

        void onAddShelfFailure();

        /** The presenter's names for the shelf-insert outcomes. */
        default void showInserted() {
            // These defaults map the three outcomes onto the view's two callbacks.
            onAddShelfSuccess();
        }

        /**
         * A book already on the shelf also counts as success, so the view need not tell it apart
         * from a new insert.
         */
        default void showExists() {
            onAddShelfSuccess();
        }

        default void showFailed() {
            onAddShelfFailure();
        }
    }

    interface BookDetailPresenterContract extends MvpContract.MvpPresenter<BookDetailView> {
        void loadBookDetail(String bookId);

        void addToShelf(CollBookBean collBookBean);
    }
}
