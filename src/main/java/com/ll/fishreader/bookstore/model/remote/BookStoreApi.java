package com.ll.fishreader.bookstore.model.remote;

import com.ll.fishreader.bookstore.model.bean.BookSortResponse;
import com.ll.fishreader.bookstore.model.bean.BookSortsResponse;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The store's category requests.
 */
public interface BookStoreApi {

    /**
     * 获取男生女生的书籍分类
     */
    @GET("/Book/getBookSorts")
    Single<BookSortsResponse> getBookSorts();

    /**
     * 获取一个分类下按榜单排序的书籍
     */
    @GET("/Rank/index")
    Single<BookSortResponse> getSortBooks(@Query("major") String tag, @Query("type") String type,
                                          @Query("start") int start, @Query("limit") int limit);
}
