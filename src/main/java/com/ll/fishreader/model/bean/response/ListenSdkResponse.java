package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.storytelling.model.bean.StoryBean;
import java.util.List;

/**
 * Envelope of the listen (storytelling) SDK settings; only the first entry is used.
 */
public class ListenSdkResponse {
    @SerializedName("data")
    private List<StoryBean> data;

    public List<StoryBean> getData() {
        return data;
    }
}
