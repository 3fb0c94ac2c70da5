/*
 * Presents book category listings from two sources. loadSortList fetches one page from BookSortApi
 * and converts it to a BookSortPageBean. loadFilteredSortList queries BookRepository with
 * category, finished-state, word-count and gender filters. Both do the network work on the IO
 * scheduler and deliver to the view on the main thread, with each subscription passed to
 * addDisposable.
 */
package com.ll.fishreader.bookstore.presenter;

import android.support.annotation.Nullable;

import com.ll.fishreader.bookstore.model.bean.BookSortPageBean;
import com.ll.fishreader.bookstore.model.bean.BookSortResponse;
import com.ll.fishreader.bookstore.model.remote.BookSortApi;
import com.ll.fishreader.bookstore.presenter.contract.BookSortContract;
import com.ll.fishreader.model.bean.BookListItem;
import com.ll.fishreader.model.flag.BookSortListType;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.ui.base.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 异步数据加载
 */

public class BookSortPresenter extends BasePresenter<BookSortContract.View> implements BookSortContract.Presenter{

    @Override
    public void loadSortList(BookSortListType type, String tag, int start, int limit) {
        addDisposable(BookSortApi.getInstance().getSortBooks(tag, type.getNetName(), start, limit)
        .map(BookSortResponse::toPageBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSortPage, this::onSortPageError));
    }

    private void onSortPage(BookSortPageBean page) throws Exception{
        mView.showSortPage(page);
        // complete is called after the page is shown, and on failure before showError, so the
        // view's loading state ends on both paths.
        mView.complete();
    }

    private void onSortPageError(Throwable throwable) throws Exception{
        mView.complete();
        mView.showError();
    }

    /**
     * Gender 0 or below becomes null; for example gender 2 is sent as "2". wordCount is parsed
     * with Integer.valueOf while the call is being built, so a non-numeric string throws
     * NumberFormatException to the caller instead of reaching onSortListError.
     */
    @Override
    public void loadFilteredSortList(BookSortListType type, String tag, @Nullable String wordCount, @Nullable Integer start, @Nullable Integer limit, int sortType, int gender) {
        // The tag is the category (major); sortType filters by finished state (is_over) and the
        // word count by its bracket (count_type). A gender of 0 means both; null start, limit or
        // word count are left out.
        addDisposable(BookRepository.getInstance()
        .getBookList(gender > 0 ? String.valueOf(gender) : null, type.getNetName(), tag, null, sortType,
                wordCount == null ? null : Integer.valueOf(wordCount), start, limit)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((books) -> {
            onSortList(books);
        }, (error) -> {
            onSortListError(error);
        }));
    }

    private void onSortList(List<BookListItem> bookSortBeanList) throws Exception{
        mView.showSortList(bookSortBeanList);
    }

    private void onSortListError(Throwable throwable) throws Exception{
        // A failed filtered load is reported as showSortList(null), so the view has to treat null
        // as a failure rather than as an empty list.
        mView.showSortList(null);
    }

}
