/*
 * Gson model of the push list the server returns: data holds one PushItem per push, each field
 * filled from the JSON key named in its @SerializedName. There are no setters, so values come only
 * from parsing; a key missing from the JSON leaves the list and strings null and id and type 0.
 */
package com.ll.fishreader.push;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope of the pushes to show as notifications.
 */
public class PushResponse {
    @SerializedName("data")
    private List<PushItem> data;

    public List<PushItem> getData() {
        return data;
    }

    public static class PushItem {
        @SerializedName("id")
        private int id;
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        @SerializedName("link")
        private String link;
        @SerializedName("icon")
        private String icon;
        @SerializedName("type")
        private int type;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public String getIcon() {
            return icon;
        }

        public int getType() {
            return type;
        }
    }
}
