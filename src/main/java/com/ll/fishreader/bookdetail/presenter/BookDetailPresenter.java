/*
 * Loads everything the book-detail page shows in one pass: first the book's detail, then related
 * books and the first chapter together, and hands all three to the view at once in a
 * BookDetailSnapshot. Only a failure of the detail request reaches onLoadError. The two follow-up
 * requests fall back to an empty list and an empty ChapterContent, so the page still renders
 * without them. addToShelf passes shelf insertion to BookShelfInserter and maps its callbacks onto
 * the view.
 */
package com.ll.fishreader.bookdetail.presenter;

import com.ll.fishreader.bookdetail.data.BookChapterInfo;
import com.ll.fishreader.bookdetail.data.ChapterContent;
import com.ll.fishreader.bookdetail.model.bean.response.BookRelationResponse;
import com.ll.fishreader.bookdetail.model.remote.BookRepository;
import com.ll.fishreader.bookdetail.presenter.contract.BookDetailContract;
import com.ll.fishreader.bookshelf.BookShelfInserter;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.ui.base.BasePresenter;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookDetailPresenter extends BasePresenter<BookDetailContract.BookDetailView>
        implements BookDetailContract.BookDetailPresenterContract {



    @Override
    public void loadBookDetail(String bookId) {
        addDisposable(
                requestBookDetail(bookId)
                .flatMap(new Function<BookDetailBean, SingleSource<BookDetailSnapshot>>() {
                    @Override
                    public SingleSource<BookDetailSnapshot> apply(BookDetailBean bookDetailBean) throws Exception {
                        // Related books and the first chapter are requested with the id passed to
                        // loadBookDetail, not the id inside the fetched bean.
                        return combineWithRelated(bookId, bookDetailBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BookDetailSnapshot>() {
                    @Override
                    public void accept(BookDetailSnapshot bookDetailSnapshot) throws Exception {
                        onSnapshot(bookDetailSnapshot);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onLoadError(throwable);
                    }
                })
        );
    }

    private SingleSource<BookDetailSnapshot> combineWithRelated(String bookId, final BookDetailBean bookDetailBean) throws Exception {
        // zip waits for one value from both requests before building the snapshot; because each
        // request already swaps its errors for a fallback, a failing related-books or
        // first-chapter call does not stop the page from showing.
        return Single.zip(
                requestRelatedBooks(bookId),
                requestFirstChapter(bookId),
                new BiFunction<List<BookDetailBean>, ChapterContent, BookDetailSnapshot>() {
                    @Override
                    public BookDetailSnapshot apply(List<BookDetailBean> relatedBooks, ChapterContent chapterContent) throws Exception {
                        return newSnapshot(bookDetailBean, relatedBooks, chapterContent);
                    }
                }
        );

    }

    private BookDetailSnapshot newSnapshot(BookDetailBean bookDetail,
                                                     List<BookDetailBean> relatedBooks,
                                                     ChapterContent firstChapter) {
        return new BookDetailSnapshot(bookDetail, relatedBooks, firstChapter);
    }


    private void onSnapshot(BookDetailSnapshot snapshot) throws Exception {
        showSnapshot(snapshot);
    }


    private void onLoadError(Throwable e) throws Exception {
        mView.showError();
    }

    private void showSnapshot(BookDetailSnapshot snapshot) {
        // The view gets the three values only when the detail carries an id; a bean whose id is
        // null shows the error state even if related books and the first chapter loaded.
        if (snapshot.bookDetail == null || snapshot.bookDetail.getId() == null) {
            mView.showError();
        } else {
            mView.showBookDetail(snapshot.bookDetail, snapshot.relatedBooks, snapshot.firstChapter);
            mView.complete();
        }
    }

    private Single<BookDetailBean> requestBookDetail(String bookId) {
        return BookRepository.getInstance()
                .getBookDetail(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<List<BookDetailBean>> requestRelatedBooks(String bookId) {
        return BookRepository.getInstance().getRelatedBooks(bookId)
                .map(BookDetailPresenter::extractRelatedBooks)
                .onErrorReturnItem(new ArrayList<BookDetailBean>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static List<BookDetailBean> extractRelatedBooks(BookRelationResponse response) throws Exception {
        return response.getData();
    }

    private Single<BookChapterInfo> requestChapters(BookDetailBean bookDetailBean) {
        BookChapterInfo emptyInfo = new BookChapterInfo();
        emptyInfo.setChapters(new ArrayList<>());
        return BookRepository.getInstance().getBookChapters(bookDetailBean.getId(), null, null, null)
                .onErrorReturnItem(emptyInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<ChapterContent> requestFirstChapter(String bookId) {
        return BookRepository.getInstance().getFirstChapter(bookId)
                .onErrorReturnItem(new ChapterContent())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }





    /**
     * Carries the three results of one load from zip to showSnapshot; the constructor stores the
     * values as given, without copying the list.
     */
    static class BookDetailSnapshot {
        BookDetailBean bookDetail;
        List<BookDetailBean> relatedBooks;
        ChapterContent firstChapter;

        BookDetailSnapshot(BookDetailBean bookDetail,
                                  List<BookDetailBean> relatedBooks,
                                  ChapterContent firstChapter) {
            this.bookDetail = bookDetail;
            this.relatedBooks = relatedBooks;
            this.firstChapter = firstChapter;
        }
    }


    @Override
    public void  addToShelf(CollBookBean collBookBean) {
        // Each of the three callbacks goes straight to the matching view method: inserted, already
        // on the shelf, or failed.
        BookShelfInserter.insert(collBookBean, mDisposable, new BookShelfInserter.Callback() {
            @Override
            public void onInserted() {
                mView.showInserted();
            }

            @Override
            public void onExists() {
                mView.showExists();
            }

            @Override
            public void onFailed() {
                mView.showFailed();
            }
        });
    }

}
