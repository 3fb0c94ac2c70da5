/*
 * Holds one search result ad mapped from JSON by Gson. The fields are filled by reflection and
 * have only getters.
 */
package com.ll.fishreader.pangolin.searchAd.searchResultAd;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One search result ad from /Config/getSearchAds.
 */
public class SearchResultAd {
    @SerializedName("ad_id")
    private String adId;
    private String title;
    private String content;
    /**
     * "single" (one icon) or "multi" (an image grid).
     */
    @SerializedName("display_type")
    private String displayType;
    /**
     * The images shown in a "multi" ad's grid, one cell each; null when the key is absent.
     */
    private List<SearchResultAdImage> images;
    @SerializedName("click_url")
    private String clickUrl;
    @SerializedName("impression_url")
    private String impressionUrl;

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDisplayType() {
        return displayType;
    }

    public List<SearchResultAdImage> getImages() {
        return images;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }
}
