/*
 * Fetches the books related to a given book for the chapter-end page and passes them to the view.
 * The request runs on an io thread and the result arrives on the main thread. The Disposable is
 * registered in onSubscribe so it is disposed along with the presenter's others.
 */
package com.ll.fishreader.presenter;

import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.presenter.contract.ChapterEndContract;
import com.ll.fishreader.ui.base.BasePresenter;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChapterEndPresenter extends BasePresenter<ChapterEndContract.View>
        implements ChapterEndContract.Presenter {
    private static final String TAG = "ChapterEndPresenter";

    @Override
    public void loadChapterEnd(String bookId) {
        // bookId goes to the repository unchecked. On failure nothing reaches the view, so it
        // keeps whatever it showed before.
        BookRepository.getInstance()
                .getRelatedBooks(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<BookDetailBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(List<BookDetailBean> bookDetailBeans) {
                        showChapterBooks(bookDetailBeans);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * The list goes to finishRelatedBooks as received, with no filtering or empty check.
     */
    private void showChapterBooks(List<BookDetailBean> books) {
        mView.finishRelatedBooks(books);
    }
}
