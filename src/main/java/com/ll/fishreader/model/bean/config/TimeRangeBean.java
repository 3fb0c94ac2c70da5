/*
 * Gson stores both times as plain strings, with no parsing and no check that start comes before
 * end; a missing key leaves null.
 */
package com.ll.fishreader.model.bean.config;

import com.google.gson.annotations.SerializedName;

/**
 * A daily time range, both ends written "HH:mm:ss".
 */
public class TimeRangeBean {
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
