package com.ll.fishreader.bookshelf;

import android.support.annotation.Nullable;

import com.ll.fishreader.bookshelf.model.remote.BookShelfApi;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.BookShelfStore;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Puts books on the shelf: stored in the book database and remembered in BookShelfStore. A
 * signed-in user's shelf lives on the server too: each book is added there, and a book that could
 * not be (or was added while signed out) is added by the next {@link #insert(CompositeDisposable)}.
 */
public class BookShelfInserter {

    /** How an insert went: onStart, then onInserted or onExists with onSuccess, or onFailed with onFailure. */
    public interface Callback {
        default void onStart() {
        }

        default void onSuccess() {
        }

        default void onFailure() {
        }

        default void onInserted() {
        }

        default void onExists() {
        }

        default void onFailed() {
        }
    }

    public static void insert(CollBookBean book, @Nullable CompositeDisposable disposables, @Nullable Callback callback) {
        insertAll(Collections.singletonList(book), disposables, callback);
    }

    public static void addToShelf(CollBookBean book, @Nullable CompositeDisposable disposables, @Nullable Callback callback) {
        insert(book, disposables, callback);
    }

    public static void addBooks(List<CollBookBean> books, @Nullable CompositeDisposable disposables, @Nullable Callback callback) {
        insertAll(books, disposables, callback);
    }

    /** Adds to the signed-in user's server shelf the shelf books it does not have yet. */
    public static void insert(@Nullable CompositeDisposable disposables) {
        add(disposables, Single.fromCallable(() -> pendingBooks())
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(BookShelfInserter::upload)
                .subscribe(() -> { }, LogUtils::error));
    }

    private static void insertAll(List<CollBookBean> books, @Nullable CompositeDisposable disposables, @Nullable Callback callback) {
        Callback listener = callback != null ? callback : new Callback() { };
        listener.onStart();
        add(disposables, Single.fromCallable(() -> save(books))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(inserted -> {
                    if (inserted.isEmpty()) {
                        listener.onExists();
                    } else {
                        listener.onInserted();
                        add(disposables, upload(inserted).subscribe(() -> { }, LogUtils::error));
                    }
                    listener.onSuccess();
                }, throwable -> {
                    LogUtils.error(throwable);
                    listener.onFailed();
                    listener.onFailure();
                }));
    }

    /** Stores the books that are not on the shelf yet as shelf books; returns those. */
    private static synchronized List<CollBookBean> save(List<CollBookBean> books) {
        List<CollBookBean> inserted = new ArrayList<>();
        for (CollBookBean book : books) {
            CollBookBean stored = CollBookManager.getInstance().getCollBook(book.getId());
            if (stored != null && stored.isInShelf()) {
                continue;
            }
            book.initDefaults();
            book.setInShelf(true);
            book.setRecommended(false);
            book.setSynced(false);
            CollBookManager.getInstance().saveCollBook(book);
            BookShelfStore.getInstance().addBook(book.getId(), book.getTitle(), book.getAuthor());
            inserted.add(book);
        }
        return inserted;
    }

    private static List<CollBookBean> pendingBooks() {
        List<CollBookBean> pending = new ArrayList<>();
        for (CollBookBean book : CollBookManager.getInstance().getShelfCollBooks(true)) {
            if (!book.isSynced()) {
                pending.add(book);
            }
        }
        return pending;
    }

    /** Adds the books to the server shelf when signed in, marking each one that got there. */
    private static Completable upload(List<CollBookBean> books) {
        if (!LoginManager.getInstance().isLoggedIn() || books.isEmpty()) {
            return Completable.complete();
        }
        BookShelfApi api = NetworkManager.getInstance().create(BookShelfApi.class);
        return Observable.fromIterable(books)
                .concatMapCompletable(book -> api.add(book.getId())
                        .doOnComplete(() -> {
                            book.setSynced(true);
                            CollBookManager.getInstance().saveCollBook(book);
                        }))
                .subscribeOn(Schedulers.io());
    }

    private static void add(@Nullable CompositeDisposable disposables, Disposable disposable) {
        if (disposables != null) {
            disposables.add(disposable);
        }
    }
}
