/*
 * Gson puts the "data" object into a NewUserTaskBean; getData returns it, or null when the answer
 * lacks that key.
 */
package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.NewUserTaskBean;

/**
 * Envelope of the new-user welfare task.
 */
public class NewUserTaskResponse {
    @SerializedName("data")
    private NewUserTaskBean data;

    public NewUserTaskBean getData() {
        return data;
    }
}
