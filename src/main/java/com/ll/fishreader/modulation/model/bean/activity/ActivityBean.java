/*
 * Holds one popup activity config read from JSON through Gson: show limits, a delay before
 * popping, an image and target URL, and a login flag. A LocalActivityInfo record can be paired
 * with it through setInfo, and toString prints the fields in a JSON-like form.
 */
package com.ll.fishreader.modulation.model.bean.activity;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.modulation.model.local.LocalActivityInfo;

public class ActivityBean {
    @SerializedName("id")
    private String id;
    /**
     * Total number of times the popup may be shown, as sent by the server.
     */
    @SerializedName("total_show_times")
    private int totalShowTimes; //总共次数
    @SerializedName("everyday_show_times")
    private int everydayShowTimes; //每天显示次数
    /**
     * Delay, taken from after_seconds_pop, before the popup is shown.
     */
    @SerializedName("after_seconds_pop")
    private int afterSecondsPop; //启动弹窗时间
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("act_url")
    private String actUrl;
    /**
     * Read from the "is_login" key as an int flag rather than a boolean.
     */
    @SerializedName("is_login")
    private int isLogon;

    //对应的记录
    @Expose(serialize = false, deserialize = false)
    private LocalActivityInfo info;

    public int getEverydayShowTimes() {
        return everydayShowTimes;
    }

    public void setEverydayShowTimes(int everydayShowTimes) {
        this.everydayShowTimes = everydayShowTimes;
    }

    public int getAfterSecondsPop() {
        return afterSecondsPop;
    }

    public void setAfterSecondsPop(int afterSecondsPop) {
        this.afterSecondsPop = afterSecondsPop;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getActUrl() {
        return actUrl;
    }

    public void setActUrl(String actUrl) {
        this.actUrl = actUrl;
    }

    public int getIsLogon() {
        return isLogon;
    }

    public void setIsLogon(int isLogon) {
        this.isLogon = isLogon;
    }

    @NonNull
    @Override
    public String toString() {
        // Built by string concatenation, so string values appear unquoted; an id of abc prints as
        // {"id":abc,... and a null URL prints as null.
        return "{\"id\":" + id +
                ",\"total_show_times\":" + totalShowTimes +
                ",\"everyday_show_times\":" + everydayShowTimes +
                ",\"after_seconds_pop\":" + afterSecondsPop +
                ",\"image_url\":" + imageUrl +
                ",\"act_url\":" + actUrl +
                ",\"is_logon\":" + isLogon +
                "}";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTotalShowTimes() {
        return totalShowTimes;
    }

    public void setTotalShowTimes(int totalShowTimes) {
        this.totalShowTimes = totalShowTimes;
    }

    /**
     * The paired local record; its field carries Expose with both directions off, so Gson leaves
     * it out when it honours Expose, and it is null until setInfo is called.
     */
    public LocalActivityInfo getInfo() {
        return info;
    }

    public void setInfo(LocalActivityInfo info) {
        this.info = info;
    }
}
