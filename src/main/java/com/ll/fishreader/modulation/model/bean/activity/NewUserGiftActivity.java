/*
 * Read-only Gson model of a gift activity for new users, giving its id, target URL and popup
 * banner image.
 */
package com.ll.fishreader.modulation.model.bean.activity;

import com.google.gson.annotations.SerializedName;

public class NewUserGiftActivity extends AbstractActivity {
    @SerializedName("act_url")
    private String actUrl;
    @SerializedName("id")
    private String id;
    @SerializedName("gift_pop_banner")
    private String giftPopBanner;

    public String getId() {
        return id;
    }

    public String getActUrl() {
        return actUrl;
    }

    public String getGiftPopBanner() {
        return giftPopBanner;
    }
}
