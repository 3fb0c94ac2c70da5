/*
 * Reply holding the occupation list as a string-to-string map under data. The map is null if the
 * field is absent.
 */
package com.ll.fishreader.login.model.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class OccupationMapResponse {
    @SerializedName("data")
    Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
