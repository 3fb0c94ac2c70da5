package com.ll.fishreader.bookstore.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A tab of the book store: its title, the channel ("from") its page loads, and the kind of page:
 * "activity" (templates with the page's activities), "template", or a channel page otherwise.
 */
public class BookTitleBean {
    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_TEMPLATE = "template";

    @SerializedName("title")
    private String title;
    @SerializedName("from")
    private String from;
    @SerializedName("type")
    private String type;

    public String getTitle() {
        return title;
    }

    public String getFrom() {
        return from;
    }

    public String getType() {
        return type;
    }
}
