/*
 * Title and body of one chapter, read by Gson from the keys title and body; both stay null when a
 * key is absent, as in the empty fallback instance.
 */
package com.ll.fishreader.bookdetail.data;

import com.google.gson.annotations.SerializedName;

public class ChapterContent {
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
