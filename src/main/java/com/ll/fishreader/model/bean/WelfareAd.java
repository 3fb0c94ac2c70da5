package com.ll.fishreader.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One welfare activity of the account page: its title and the page it opens.
 */
public class WelfareAd {
    @SerializedName("title")
    private String title;
    @SerializedName("action_url")
    private String actionUrl;

    public String getTitle() {
        return title;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
