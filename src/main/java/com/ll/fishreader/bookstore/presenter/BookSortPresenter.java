package com.ll.fishreader.bookstore.presenter;

import android.support.annotation.ag;

import com.ll.fishreader.bookstore.model.bean.BookSortPageBean;
import com.ll.fishreader.bookstore.model.bean.BookSortResponse;
import com.ll.fishreader.bookstore.model.remote.BookSortApi;
import com.ll.fishreader.bookstore.presenter.contract.BookSortContract;
import com.ll.fishreader.model.bean.BookSortBean;
import com.ll.fishreader.model.flag.BookSortListType;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.ui.base.BasePresenter;

import io.reactivex.a.b.a;

import java.util.List;

/**
 * 异步数据加载
 */

public class BookSortPresenter extends BasePresenter<BookSortContract.View2> implements BookSortContract.Presenter{

    /**
     * The type is sent by its network name, and start and limit go through as given.
     */
    @Override
    public void loadSortList(BookSortListType type, String tag, int start, int limit) {
        addDisposable(BookSortApi.getInstance().getSortBooks(tag, type.getNetName(), start, limit)
        .i(BookSortResponse::toPageBean)
                .b(io.reactivex.f.b.b())
                .a(a.a())
                .a(this::onSortPage, this::onSortPageError));
    }

    /**
     * complete() runs on both paths: after showSortPage on success, and before showError on
     * failure.
     */
    private void onSortPage(BookSortPageBean page) throws Exception{
        mView.showSortPage(page);
        mView.complete();
    }

    private void onSortPageError(Throwable throwable) throws Exception{
        mView.complete();
        mView.showError();
    }

    @Override
    public void loadFilteredSortList(BookSortListType type, String tag, @ag String start, @ag Integer limit, @ag Integer word_count, int minor, int page) {
        // The first argument is always null here. start, limit and word_count may be null and are
        // passed through unchanged.
        addDisposable(BookRepository.getInstance()
        .getBookList(null, type.getNetName(), tag, start, limit, word_count, minor, page)
        .b(io.reactivex.f.b.b())
        .a(a.a())
        .a((p1) -> {
            onSortList(p1);
        }, (p1) -> {
            onSortListError(p1);
        }));
    }

    private void onSortList(List<BookSortBean> bookSortBeanList) throws Exception{
        mView.showSortList(bookSortBeanList);
    }

    /**
     * A failure is reported as a null list, so showSortList must accept null.
     */
    private void onSortListError(Throwable throwable) throws Exception{
        mView.showSortList((List<BookSortBean>) null);
    }

}
