/*
 * Wraps BookApi for the book-detail screens: each network method starts a request and maps the
 * reply envelope down to its data field, so callers get beans instead of response objects. The
 * chapter conversion is the exception: it parses a list of TxtChapter locally through
 * BookContentParser and makes no request. Every result is a Single that does nothing until
 * subscribed, and the presenters choose the threads.
 */
package com.ll.fishreader.bookdetail.model.remote;

import android.support.annotation.Nullable;

import com.ll.fishreader.App;
import com.ll.fishreader.bookdetail.data.BookChapterInfo;
import com.ll.fishreader.bookdetail.data.ChapterContent;
import com.ll.fishreader.bookdetail.model.bean.response.BookChapterResponse;
import com.ll.fishreader.bookdetail.model.bean.response.BookInfoResponse;
import com.ll.fishreader.bookdetail.model.bean.response.BookRelationResponse;
import com.ll.fishreader.bookdetail.model.bean.response.BooksInfoResponse;
import com.ll.fishreader.bookdetail.model.bean.response.FirstChapterResponse;
import com.ll.fishreader.library.bookparser.BookContentParser;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.model.bean.ChapterBean;
import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.widget.page.TxtChapter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.List;

public class BookRepository {
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares one
     * BookApi proxy.
     */
    private static BookRepository instance;

    private BookApi api;

    private BookRepository() {
        api = NetworkManager.getInstance().create(BookApi.class);
    }


    public static BookRepository getInstance() {
        if (instance == null) {
            instance = new BookRepository();
        }
        return instance;
    }

    public Single<BookDetailBean> getBookDetail(String bookId) {
        // RxJava's map rejects a null result, so a reply whose data is missing or null reaches the
        // subscriber as a NullPointerException error, not as a null bean; the same holds for every
        // extract method below.
        return api.getBookInfo(bookId).map(BookRepository::extractBookDetail);
    }

    private static BookDetailBean extractBookDetail(BookInfoResponse response) throws Exception {
        return response.getData();
    }


    public Single<List<ChapterBean>> getChapterInfos(final List<TxtChapter> txtChapterList) {
        // Single.create defers parsing until subscription, and RxJava routes an exception thrown
        // by the parser to onError.
        return Single.create(emitter -> {
            fillChapterInfos(txtChapterList, emitter);
        });
    }

    /** getChapterInfos under the name the reader's chapter loader uses. */
    public Single<List<ChapterBean>> getChapterList(final List<TxtChapter> txtChapterList) {
        return getChapterInfos(txtChapterList);
    }

    private static void fillChapterInfos(List<TxtChapter> txtChapterList, SingleEmitter<List<ChapterBean>> emitter) throws Exception {
        List<ChapterBean> chapters = BookContentParser.getInstance().parseChapters(App.getAppContext(), txtChapterList);
        // A Single cannot emit null, so a null list from the parser becomes an error; an empty
        // list still counts as success.
        if (chapters != null) {
            emitter.onSuccess(chapters);
        } else {
            emitter.onError(new Exception("章节信息加载失败!"));
        }
    }

    public Single<BookChapterInfo> getBookChapters(String bookId,
                                         @Nullable String from,
                                         @Nullable String uuFrom,
                                         @Nullable String lastUuChapterId) {
        // A null data field here becomes an error, which both presenters replace with an empty
        // chapter list.
        return api.getBookChapter(bookId, from, uuFrom, lastUuChapterId).map(BookRepository::extractBookChapter);
    }

    private static BookChapterInfo extractBookChapter(BookChapterResponse response) throws Exception {
        return response.getData();
    }

    /**
     * Unlike the other methods, this returns the raw envelope, and BookDetailPresenter unwraps it
     * itself.
     */
    public Single<BookRelationResponse> getRelatedBooks(String bookId) {
        return api.getBookRelation(bookId);
    }

    public Single<List<BookDetailBean>> getBooksInfo(String bookIds) {
        return api.getBooksInfo(bookIds).map(BookRepository::extractBooksInfo);
    }

    private static List<BookDetailBean> extractBooksInfo(BooksInfoResponse response) throws Exception {
        return response.getData();
    }

    public Single<ChapterContent> getFirstChapter(String bookId) {
        return api.getFirstChapter(bookId).map(BookRepository::extractFirstChapter);
    }

    private static ChapterContent extractFirstChapter(FirstChapterResponse response) throws Exception {
        return response.getData();
    }
}
