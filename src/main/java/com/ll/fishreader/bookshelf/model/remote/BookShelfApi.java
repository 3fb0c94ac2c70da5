/*
 * Retrofit builds the calls from these annotations. Reads are GETs that return a Single of the
 * Result envelope. The add and remove writes are form-encoded POSTs that return a Completable, so
 * any response body is dropped and only success or failure reaches the caller.
 */
package com.ll.fishreader.bookshelf.model.remote;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.bookshelf.model.bean.BookShelfCoinInfo;
import com.ll.fishreader.bookshelf.model.bean.BookShelfIds;
import com.ll.fishreader.model.bean.BookDetailBean;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The shelf's server calls. Ids are joined with commas.
 */
public interface BookShelfApi {
    @GET("/Shelf/coinInfo")
    Single<Result<BookShelfCoinInfo>> getCoinInfo();

    @GET("/Shelf/recommend")
    Single<Result<List<BookDetailBean>>> getRecommendBooks();

    @GET("/Shelf/bookIds")
    Single<Result<BookShelfIds>> getShelfBookIds();

    /**
     * data: an object keyed by book id, each value a BookShelfBean.
     */
    @GET("/Shelf/progress")
    Single<Result<JsonObject>> getReadProgress(@Query("book_ids") String bookIds);

    @FormUrlEncoded
    @POST("/Shelf/add")
    Completable add(@Field("book_id") String bookId);

    /**
     * One request removes many books, e.g. "12,34" takes off the books 12 and 34.
     */
    @FormUrlEncoded
    @POST("/Shelf/remove")
    Completable removeBooks(@Field("book_ids") String bookIds);

    /**
     * The server's envelope {"code":0,"data":...}.
     */
    class Result<T> {
        /**
         * Only data is mapped. The code value is not read, so a reply without data yields null
         * here.
         */
        @SerializedName("data")
        public T data;
    }
}
