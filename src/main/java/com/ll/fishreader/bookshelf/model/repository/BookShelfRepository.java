package com.ll.fishreader.bookshelf.model.repository;

import com.ll.fishreader.bookshelf.model.bean.BookShelfCoinInfo;
import com.ll.fishreader.bookshelf.model.bean.BookShelfIds;
import com.ll.fishreader.bookshelf.model.remote.BookShelfApi;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.network.main.NetworkManager;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The shelf's data on the server: coin info, the books recommended to a fresh shelf, and the
 * signed-in user's shelf and reading progress.
 */
public class BookShelfRepository {
    private static BookShelfRepository instance;

    private final BookShelfApi api = NetworkManager.getInstance().create(BookShelfApi.class);

    public static synchronized BookShelfRepository getInstance() {
        if (instance == null) {
            instance = new BookShelfRepository();
        }
        return instance;
    }

    public Single<BookShelfCoinInfo> getCoinInfo() {
        return api.getCoinInfo().map(result -> result.data);
    }

    public Single<List<BookDetailBean>> getRecommendBooks() {
        return api.getRecommendBooks().map(result -> result.data);
    }

    public Single<BookShelfIds> getShelfBookIds() {
        return api.getShelfBookIds().map(result -> result.data);
    }

    /**
     * The progress of the given books as JSON text, an object keyed by book id.
     */
    public Single<String> getReadProgress(String bookIds) {
        return api.getReadProgress(bookIds).map(result -> result.data == null ? "" : result.data.toString());
    }

    /**
     * Takes the books off the signed-in user's shelf on the server.
     */
    public Completable removeBooks(String bookIds) {
        return api.removeBooks(bookIds);
    }
}
