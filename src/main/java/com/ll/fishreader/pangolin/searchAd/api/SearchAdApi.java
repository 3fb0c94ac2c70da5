/*
 * Retrofit endpoint that fetches search ads, with the requested count sent as the limit query
 * parameter.
 */
package com.ll.fishreader.pangolin.searchAd.api;

import com.ll.fishreader.pangolin.searchAd.searchResultAd.SearchResultAdResponse;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchAdApi {
    @GET("/Config/getSearchAds")
    Single<SearchResultAdResponse> fetchSearchAds(@Query("limit") int limit);
}
