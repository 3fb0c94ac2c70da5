package com.ll.fishreader.pangolin.searchAd.api;

import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.pangolin.searchAd.searchResultAd.SearchResultAd;
import com.ll.fishreader.pangolin.searchAd.searchResultAd.SearchResultAdResponse;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

public class SearchAdRepository {
    private SearchAdApi api;

    public SearchAdRepository() {
        api = NetworkManager.getInstance().createService(SearchAdApi.class);
    }

    /**
     * Unwraps the response to its ad list; a missing list becomes an empty one, which onResultLoaded
     * treats as zero ads.
     */
    public Single<List<SearchResultAd>> fetchAds(int adNum) {
        return api.fetchSearchAds(adNum).map(SearchAdRepository::extractAds);
    }

    private static List extractAds(SearchResultAdResponse adResponse) throws Exception {
        return adResponse.getAds() != null ? adResponse.getAds() : Collections.emptyList();
    }
}
