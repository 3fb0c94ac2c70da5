package com.ll.fishreader.pangolin.juhe.model;

import com.bytedance.sdk.openadsdk.TTFeedAd;

/**
 * A platform's feed ad with the position id it was loaded for.
 */
public class JuheAdData {
    private final String posId;
    private TTFeedAd feedAd;

    public JuheAdData(String posId) {
        this.posId = posId;
    }

    public String getPosId() {
        return posId;
    }

    public TTFeedAd getFeedAd() {
        return feedAd;
    }

    public void setFeedAd(TTFeedAd feedAd) {
        this.feedAd = feedAd;
    }
}
