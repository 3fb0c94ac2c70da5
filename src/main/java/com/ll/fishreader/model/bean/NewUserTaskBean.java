package com.ll.fishreader.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer for the new-user welfare task: status 1 once its gift is taken.
 */
public class NewUserTaskBean {
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
