package com.ll.fishreader.tip.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The reward (tip) guide shown in the reader: its text, and whether the ranking can be opened.
 */
public class RewardGuideBean {
    @SerializedName("text")
    private String text;
    @SerializedName("rank_enabled")
    private boolean rankEnabled;

    public String getText() {
        return text;
    }

    public boolean getRankEnabled() {
        return rankEnabled;
    }
}
