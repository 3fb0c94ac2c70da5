/*
 * Gson envelope whose data array holds the per-platform ad configs.
 */
package com.ll.fishreader.pangolin.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 广告配置接口的响应Model
 */
class AdConfigResponse {

    @SerializedName("data")
    List<AdConfig> data;

    public List<AdConfig> getData() {
        return data;
    }
}
