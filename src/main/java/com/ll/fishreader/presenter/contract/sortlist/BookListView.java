package com.ll.fishreader.presenter.contract.sortlist;

import com.ll.fishreader.model.bean.BookListItem;
import com.ll.fishreader.presenter.contract.BookSortListContract;

import java.util.List;

/**
 * A paged book list as the ranking screen names its callbacks: a first page replaces the rows, a
 * later page is appended.
 */
public interface BookListView extends BookSortListContract.View {

    void onLoadStart();

    void onDataRefreshed(List<BookListItem> books);

    void onDataAppended(List<BookListItem> books);

    @Override
    default void finishSortBooks(List<BookListItem> books) {
        onDataRefreshed(books);
    }

    @Override
    default void finishMoreSortBooks(List<BookListItem> books) {
        onDataAppended(books);
    }

    @Override
    default void showLoadError() {
        showError();
    }
}
