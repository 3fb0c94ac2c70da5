/*
 * Reads a book id and an addshelf flag from the launching URI, starts one of three ways of opening
 * the reader, and finishes at once without waiting. A book found in CollBookManager opens
 * directly. An unknown book with addshelf=1 is fetched from the detail repository and then opened
 * with the application context, because this activity has already finished by then. Any other book
 * id goes to UrlRouter's gotoReadBook route.
 */
package com.ll.fishreader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ll.fishreader.App;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.bookdetail.model.remote.BookRepository;
import com.ll.fishreader.bookshelf.BookShelfInserter;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Handles fishreader://openbook?bookid=&lt;id&gt;&amp;addshelf=&lt;0|1&gt;: opens the book in the reader.
 * A book kept on this device opens at once; another is fetched from the server first. With
 * addshelf=1 the book goes on the shelf as the app's own add puts it.
 */
public class OpenBookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // With no URI or no bookid parameter, nothing opens and the activity just finishes.
        String bookId = data == null ? null : data.getQueryParameter("bookid");
        if (!TextUtils.isEmpty(bookId)) {
            // Only the exact value "1" counts. "true" or a missing parameter means the book is not
            // added to the shelf.
            boolean addShelf = "1".equals(data.getQueryParameter("addshelf"));
            CollBookBean book = CollBookManager.getInstance().getCollBook(bookId);
            if (book != null) {
                open(this, book, addShelf);
            } else if (addShelf) {
                BookRepository.getInstance().getBookDetail(bookId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(detail -> open(App.getAppContext(), detail.getBook(), true), LogUtils::logError);
            } else {
                UrlRouter.route(this, "function@gotoReadBook?book_id=" + bookId, null);
            }
        }
        finish();
    }

    private static void open(Context context, CollBookBean book, boolean addShelf) {
        if (addShelf && !book.isInShelf()) {
            BookShelfInserter.insert(book, null, null);
        }
        // The shelf flag passed on is true when the book was just added or was already on the
        // shelf. The insert above is skipped for a book already there, so it is not inserted
        // twice.
        ReadActivity.start(context, book, addShelf || book.isInShelf(), null, null);
    }
}
