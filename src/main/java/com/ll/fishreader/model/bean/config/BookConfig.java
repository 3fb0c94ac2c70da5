/*
 * Gson maps the "flow_config" object into flowConfig; when that key is missing, getFlowConfig
 * returns null.
 */
package com.ll.fishreader.model.bean.config;

import com.google.gson.annotations.SerializedName;

/**
 * App configuration from Config/getAppConfig.
 */
public class BookConfig {
    @SerializedName("flow_config")
    private FlowConfigBean flowConfig;

    public FlowConfigBean getFlowConfig() {
        return flowConfig;
    }
}
