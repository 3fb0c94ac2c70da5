package com.ll.fishreader.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the new-user reading task; the message is shown to the user.
 */
public class NewUserReadTaskBean {
    @SerializedName("msg")
    private String message;

    public String getMessage() {
        return message;
    }
}
