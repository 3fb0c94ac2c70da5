package com.ll.fishreader.model.bean.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The information-flow page: whether it is on, when it may open, and its url.
 */
public class FlowConfigBean {
    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("time_ranges")
    private List<TimeRangeBean> timeRanges;
    @SerializedName("url")
    private String url;

    public boolean isEnabled() {
        return enabled;
    }

    public List<TimeRangeBean> getTimeRanges() {
        return timeRanges;
    }

    public String getUrl() {
        return url;
    }
}
