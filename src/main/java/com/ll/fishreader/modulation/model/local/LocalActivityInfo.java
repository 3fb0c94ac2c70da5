/*
 * Holds the popup-activity record (last shown date, times shown that day, running total) and
 * converts it to and from JSON through one lazily created Gson shared by every instance, so the
 * record can be stored as a string and read back. toString and toJson produce the same text.
 */
package com.ll.fishreader.modulation.model.local;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.utils.LogUtils;

import java.io.Serializable;

/**
 * 用于记录弹窗活动的弹出情况
 */
public class LocalActivityInfo implements Serializable {
    /**
     * The SerializedName keys fix the JSON names, so renaming a field does not change the stored
     * text or break reading older text.
     */
    @SerializedName("lastDate")
    private String lastDate; // 上次弹窗日期
    @SerializedName("todayShownTimes")
    private int todayShownTimes;    // 今日弹窗次数
    @SerializedName("totalShownTimes")
    private int totalShownTimes;    // 累计弹窗次数

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public int getTodayShownTimes() {
        return todayShownTimes;
    }

    public void setTodayShownTimes(int todayShownTimes) {
        this.todayShownTimes = todayShownTimes;
    }

    public int getTotalShownTimes() {
        return totalShownTimes;
    }

    public void setTotalShownTimes(int totalShownTimes) {
        this.totalShownTimes = totalShownTimes;
    }

    @Override
    @NonNull
    public String toString() {
        return getGson().toJson(this);
    }

    /**
     * Created on the first getGson call and reused for every conversion after that.
     */
    private static Gson sGson;

    private static Gson getGson() {
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson;
    }

    public static LocalActivityInfo fromJson(String json) {
        LocalActivityInfo data = null;
        try {
            // Malformed JSON makes Gson throw, which is logged and leaves the result null; a null
            // input also yields null, so callers must check for null.
            data = getGson().fromJson(json, LocalActivityInfo.class);
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        }
        return data;
    }

    public static String toJson(LocalActivityInfo data) {
        return getGson().toJson(data);
    }
}
