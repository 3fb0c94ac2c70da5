/*
 * Checks BookShelfInserter's two entry points against a StubServer started through
 * AccountTestSupport. insert with a callback adds one book to the local shelf, and insert with
 * only disposables syncs pending shelf books to the signed-in account. The shared
 * CompositeDisposable is disposed in tearDown, ending any subscription the inserts left open.
 */
package com.ll.fishreader.bookshelf;

import com.ll.fishreader.login.AccountTestSupport;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import server.StubServer;

import static com.ll.fishreader.login.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookShelfInserterTest {
    private static final String BOOK = "1003";
    private final StubServer server = new StubServer();
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.start(server);
    }

    @After
    public void tearDown() throws Exception {
        disposables.dispose();
        AccountTestSupport.stop(server);
    }

    /**
     * Collects the callbacks in arrival order and blocks until success arrives, since the insert
     * completes asynchronously. A fresh list per call keeps the two inserts' records apart.
     */
    private List<String> insert(CollBookBean book) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        BookShelfInserter.insert(book, disposables, new BookShelfInserter.Callback() {
            @Override
            public void onInserted() {
                calls.add("inserted");
            }

            @Override
            public void onExists() {
                calls.add("exists");
            }

            @Override
            public void onSuccess() {
                calls.add("success");
            }
        });
        // Waiting for success alone is enough, because it comes last in both expected sequences.
        waitFor(() -> calls.contains("success"));
        return calls;
    }

    @Test
    public void aBookAddedSignedOutReachesTheAccountShelfOnTheNextSync() throws Exception {
        CollBookBean book = new CollBookBean();
        book.setBookId(BOOK);
        book.setTitle("江城夜行");

        // While signed out, the first insert stores the book on the shelf but leaves it unsynced.
        // A second insert of the same book reports exists instead of inserted.
        assertEquals("[inserted, success]", insert(book).toString());
        assertTrue(CollBookManager.getInstance().getCollBook(BOOK).isInShelf());
        assertFalse(CollBookManager.getInstance().getCollBook(BOOK).isSynced());
        assertEquals("[exists, success]", insert(book).toString());

        AccountTestSupport.signIn(server, "13800000008");
        // After sign-in, the callback-free insert pushes unsynced books. The test waits for the
        // book's synced flag, then expects the account's shelf on the stub to list 1003.
        BookShelfInserter.insert(disposables);
        waitFor(() -> CollBookManager.getInstance().getCollBook(BOOK).isSynced());
        String uid = LoginManager.getInstance().getUserInfo().getUid();
        assertTrue(server.users().byKey(uid).shelf.contains(BOOK));
    }
}
