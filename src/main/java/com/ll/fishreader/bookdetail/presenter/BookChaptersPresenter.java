/*
 * Loads a book's detail and then its chapter list, showing each on the view as it arrives.
 * loadChapters chains the two requests: the chapter request waits for the detail because it uses
 * the id from the detail bean, not the id passed in. A failed detail request ends in showError. A
 * failed chapter request is swapped for an empty list, which handleChapters also turns into
 * showError after the detail has already been shown.
 */
package com.ll.fishreader.bookdetail.presenter;

import com.ll.fishreader.bookdetail.data.BookChapterInfo;
import com.ll.fishreader.bookdetail.model.remote.BookRepository;
import com.ll.fishreader.bookdetail.presenter.contract.BookChapterContract;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.ui.base.BasePresenter;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 书籍详情＋章节
 */
public class BookChaptersPresenter extends BasePresenter<BookChapterContract.BookChapterView>
        implements BookChapterContract.ChapterPresenterContract {

    @Override
    public void loadChapters(String bookId) {
        requestBookDetail(bookId)
                .flatMap(new Function<BookDetailBean, SingleSource<BookChapterInfo>>() {
                    @Override
                    public SingleSource<BookChapterInfo> apply(BookDetailBean bookDetailBean) throws Exception {
                        return handleBookDetail(bookDetailBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BookChapterInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(BookChapterInfo bookChapterInfo) {
                        handleChapters(bookChapterInfo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showError();
                    }
                });

    }
    private SingleSource<BookChapterInfo> handleBookDetail(BookDetailBean bookDetailBean) throws Exception {
        // This runs on the main thread because requestBookDetail observes there, so the view shows
        // the detail before the chapter request starts.
        mView.showBookDetail(bookDetailBean);
        return requestChapters(bookDetailBean);
    }


    private Single<BookDetailBean> requestBookDetail(String bookId) {
        return BookRepository.getInstance()
                .getBookDetail(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 章节请求成功后
     */
    private void handleChapters(BookChapterInfo bookChapterInfo) {
        // A missing chapters key (null) and the empty fallback from requestChapters both land in
        // the else branch: 12 chapters are shown and complete is called, while 0 chapters shows
        // the error state.
        if (bookChapterInfo.getChapters() != null && bookChapterInfo.getChapters().size() > 0) {
            mView.showChapters(bookChapterInfo.getChapters());
            mView.complete();
        } else{
            mView.showError();
        }
    }

        private Single<BookChapterInfo> requestChapters(BookDetailBean bookDetailBean) {
            BookChapterInfo emptyInfo = new BookChapterInfo();
            emptyInfo.setChapters(new ArrayList<>());
            // All three optional parameters are null, so only book_id is sent; onErrorReturnItem
            // also catches the error that map raises for a null data field.
            return BookRepository.getInstance().getBookChapters(bookDetailBean.getId(), null, null, null)
                    .onErrorReturnItem(emptyInfo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

}
