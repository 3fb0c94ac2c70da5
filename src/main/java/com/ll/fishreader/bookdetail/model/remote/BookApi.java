/*
 * Retrofit declarations for the book-detail endpoints: each method sends a GET with its arguments
 * as query parameters and returns an RxJava Single that emits the parsed envelope or an error. No
 * request is made until the Single is subscribed; BookRepository unwraps each envelope's data
 * field.
 */
package com.ll.fishreader.bookdetail.model.remote;

import com.ll.fishreader.bookdetail.model.bean.response.BookChapterResponse;
import com.ll.fishreader.bookdetail.model.bean.response.BookInfoResponse;
import com.ll.fishreader.bookdetail.model.bean.response.BookRelationResponse;
import com.ll.fishreader.bookdetail.model.bean.response.BooksInfoResponse;
import com.ll.fishreader.bookdetail.model.bean.response.FirstChapterResponse;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface  BookApi {
    @GET("/Rank/bookInfo")
    Single<BookInfoResponse> getBookInfo(@Query("book_id") String bookId);

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null for from, uu_from
     * and uu_chapter_id sends only book_id.
     */
    @GET("/Rank/bookChapter")
    Single<BookChapterResponse> getBookChapter(@Query("book_id") String bookId,
                                           @Query("from") String from,
                                           @Query("uu_from") String uuFrom,
                                           @Query("uu_chapter_id") String uuChapterId);

    @GET("/Rank/bookRelation")
    Single<BookRelationResponse> getBookRelation(@Query("book_id") String bookId);
    /**
     * 书籍资料
     */
    @GET("/Rank/mgetBooksInfo")
    Single<BooksInfoResponse> getBooksInfo(@Query("book_ids") String bookIds);

    /**
     * 书籍第一章内容
     */
    @GET("/Book/getBookFistChapter")
    Single<FirstChapterResponse> getFirstChapter(@Query("book_id") String bookId);

}
