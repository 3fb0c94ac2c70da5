package com.ll.fishreader.bookdetail.presenter;

import android.os.Looper;

import com.ll.fishreader.bookdetail.presenter.contract.BookChapterContract;
import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.utils.UrlConfig;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookChaptersPresenterTest {
    private final StubServer server = new StubServer();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    private void load(String bookId) {
        BookChaptersPresenter presenter = new BookChaptersPresenter();
        presenter.attachView(new BookChapterContract.BookChapterView() {
            @Override
            public void showBookDetail(BookDetailBean bookDetail) {
                calls.add("detail " + bookDetail.getTitle());
            }

            @Override
            public void showChapters(List<BookChapterBean> chapters) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDetailThenTheChapterList() {
        load("2004");

        assertEquals("[detail 锦绣医女, chapters 3 第一章 针法, complete]", calls.toString());
    }

    @Test
    public void anUnknownBookIsAnError() {
        load("9999");

        assertEquals("[error]", calls.toString());
    }
}
