/*
 * Wraps the list of search-result ads that one ad response carries.
 */
package com.ll.fishreader.pangolin.searchAd.searchResultAd;

import java.util.List;

public class SearchResultAdResponse {
    private List<SearchResultAd> ads;

    public List<SearchResultAd> getAds() {
        return ads;
    }
}
