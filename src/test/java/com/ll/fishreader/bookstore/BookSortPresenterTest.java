/*
 * Loads category lists through BookSortPresenter against the stub store. The attached view appends
 * each response's books to shown in arrival order, so ids(n) returns the book ids of the nth
 * response. Several requests are issued before a single rule.idle(), so the assertions also rely
 * on responses arriving in request order.
 */
package com.ll.fishreader.bookstore;

import com.ll.fishreader.bookstore.model.bean.BookSortPageBean;
import com.ll.fishreader.bookstore.presenter.BookSortPresenter;
import com.ll.fishreader.bookstore.presenter.contract.BookSortContract;
import com.ll.fishreader.model.bean.BookListItem;
import com.ll.fishreader.model.flag.BookSortListType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BookSortPresenterTest {
    @Rule
    public final StoreTestRule rule = new StoreTestRule();

    private final List<List<BookListItem>> shown = new ArrayList<>();
    private final BookSortPresenter presenter = new BookSortPresenter();

    {
        presenter.attachView(new BookSortContract.View() {
            @Override
            public void showSortPage(BookSortPageBean page) {
                shown.add(page.getBooks());
            }

            @Override
            public void showSortList(List<BookListItem> books) {
                shown.add(books);
            }

            @Override
            public void showError() {
            }

            @Override
            public void complete() {
            }
        });
    }

    private List<String> ids(int index) {
        List<String> ids = new ArrayList<>();
        for (BookListItem book : shown.get(index)) {
            ids.add(book.getBookId());
        }
        return ids;
    }

    @Test
    public void pagesACategoryInTheListsOrder() {
        // The two requests differ only in the third argument, 0 then 1, and each is expected to
        // return one book: first 1001, then 1005.
        presenter.loadSortList(BookSortListType.POPULAR, "科幻", 0, 1);
        presenter.loadSortList(BookSortListType.POPULAR, "科幻", 1, 1);
        rule.idle();

        assertEquals(Arrays.asList("1001"), ids(0));
        assertEquals(Arrays.asList("1005"), ids(1));
    }

    @Test
    public void filtersByGenderFinishedStateAndWordCount() {
        // Each of the later calls changes the first call's arguments. The second passes "2"
        // instead of null, the third ends in 1 instead of 2, and the fourth uses another category
        // with 1 and 1.
        presenter.loadFilteredSortList(BookSortListType.SCORE, "古代言情", null, 0, 10, -1, 2);
        presenter.loadFilteredSortList(BookSortListType.SCORE, "古代言情", "2", 0, 10, -1, 2);
        presenter.loadFilteredSortList(BookSortListType.SCORE, "古代言情", null, 0, 10, -1, 1);
        presenter.loadFilteredSortList(BookSortListType.SCORE, "玄幻", null, 0, 10, 1, 1);
        rule.idle();

        assertEquals(Arrays.asList("2002", "2004"), ids(0));
        assertEquals(Arrays.asList("2004"), ids(1));
        // An empty list still counts as a response, which keeps the fourth result at index 3.
        assertEquals(Arrays.asList(), ids(2));
        assertEquals(Arrays.asList("1002", "1006"), ids(3));
    }
}
