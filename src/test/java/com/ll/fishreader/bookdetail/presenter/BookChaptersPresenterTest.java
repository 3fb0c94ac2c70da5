/*
 * Drives BookChaptersPresenter against the stub store through StoreTestRule. Each view callback is
 * recorded as a string, so the order of callbacks can be checked as one list. load attaches a
 * fresh presenter, requests a book's chapters and idles the rule until the results have reached
 * the view.
 */
package com.ll.fishreader.bookdetail.presenter;

import com.ll.fishreader.bookdetail.presenter.contract.BookChapterContract;
import com.ll.fishreader.bookstore.StoreTestRule;
import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BookChaptersPresenterTest {
    @Rule
    public final StoreTestRule rule = new StoreTestRule();
    private final List<String> calls = new ArrayList<>();

    private void load(String bookId) {
        BookChaptersPresenter presenter = new BookChaptersPresenter();
        presenter.attachView(new BookChapterContract.BookChapterView() {
            @Override
            public void showBookDetail(BookDetailBean bookDetail) {
                calls.add("detail " + bookDetail.getTitle());
            }

            @Override
            public void showChapters(List<BookChapterBean> chapters) {
                // Records only the count and the first title; get(0) assumes the list is not
                // empty.
                calls.add("chapters " + chapters.size() + " " + chapters.get(0).getTitle());
            }

            @Override
            public void showError() {
                calls.add("error");
            }

            @Override
            public void complete() {
                calls.add("complete");
            }
        });
        presenter.loadChapters(bookId);
        rule.idle();
    }

    @Test
    public void showsTheDetailThenTheChapterList() {
        load("2004");

        // The detail callback comes first, then the three-chapter list, and complete comes last.
        assertEquals("[detail 锦绣医女, chapters 3 第一章 针法, complete]", calls.toString());
    }

    @Test
    public void anUnknownBookIsAnError() {
        load("9999");

        // An unknown id produces the error callback alone: no detail, no chapters and no complete.
        assertEquals("[error]", calls.toString());
    }
}
