/*
 * Holds the URL of one image in a search-result ad.
 */
package com.ll.fishreader.pangolin.searchAd.searchResultAd;

public class SearchResultAdImage {
    private String url;

    public String getUrl() {
        return url;
    }
}
