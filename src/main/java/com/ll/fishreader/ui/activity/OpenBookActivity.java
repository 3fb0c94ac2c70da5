package com.ll.fishreader.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;

/**
 * Handles fishreader://openbook?bookid=&lt;id&gt;&amp;addshelf=&lt;0|1&gt;: opens the book in the reader.
 * A book kept on this device opens at once; another is fetched from the server first.
 */
public class OpenBookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        String bookId = data == null ? null : data.getQueryParameter("bookid");
        if (!TextUtils.isEmpty(bookId)) {
            CollBookBean book = CollBookManager.getInstance().getCollBook(bookId);
            if (book == null) {
                UrlRouter.route(this, "function@gotoReadBook?book_id=" + bookId, null);
            } else {
                if ("1".equals(data.getQueryParameter("addshelf")) && !book.isInShelf()) {
                    book.setInShelf(true);
                    CollBookManager.getInstance().saveCollBook(book);
                }
                ReadActivity.start(this, book, book.isInShelf(), null, null);
            }
        }
        finish();
    }
}
