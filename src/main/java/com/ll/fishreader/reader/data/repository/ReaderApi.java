package com.ll.fishreader.reader.data.repository;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.reader.module.bean.RecommendResult;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The reader's own endpoints.
 */
public interface ReaderApi {
    /**
     * The recommendation for a book's chapter end; page is the chapter the reader is at.
     */
    @GET("/Reader/recommend")
    Single<RecommendResponse> getRecommend(@Query("book_id") String bookId, @Query("page") int page);

    class RecommendResponse {
        @SerializedName("data")
        RecommendResult data;
    }
}
