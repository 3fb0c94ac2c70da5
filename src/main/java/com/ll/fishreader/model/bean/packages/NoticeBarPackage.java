/*
 * Gson turns the "data" array into NoticeData items; getData hands that list out as it is, or null
 * when the key is missing.
 */
package com.ll.fishreader.model.bean.packages;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.active.NoticeData;

import java.util.List;

/**
 * The notices of the notice bar (/Index/getNoticeBarInfo).
 */
public class NoticeBarPackage {
    @SerializedName("data")
    private List<NoticeData> data;

    public List<NoticeData> getData() {
        return data;
    }
}
