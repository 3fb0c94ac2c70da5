package com.ll.fishreader.reader.module.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The reader's ad settings: how many reward videos a day may be watched, and the minutes of
 * ad-free reading one video earns.
 */
public class ReaderAdConfig {
    @SerializedName("daily_limit")
    private int dailyLimit = 5;
    @SerializedName("ad_free_time")
    private int adFreeTime = 30;

    public int getDailyLimit() {
        return dailyLimit;
    }

    public int getAdFreeTime() {
        return adFreeTime;
    }
}
