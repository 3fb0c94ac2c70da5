/*
 * Gson fills these fields from the server's JSON by their serialized keys, and there are no
 * setters, so a key the server leaves out stays null, 0 or false. The nested Announcement type
 * compares by value, so two parsed lists of announcements can be checked with List.equals without
 * comparing them by identity.
 */
package com.ll.fishreader.bookshelf.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * The shelf's coin area: today's read-time tips (HTML), the welfare red point, the coin dialog's
 * text and the announcements of the bar under the recent book.
 */
public class BookShelfCoinInfo {
    @SerializedName("read_time_tips")
    private String readTimeTips;
    /**
     * Stays 0 when the server omits the count.
     */
    @SerializedName("red_point_count")
    private int redPointCount;
    @SerializedName("dialog_title")
    private String dialogTitle;
    @SerializedName("dialog_content")
    private String dialogContent;
    /**
     * Null, not empty, when the key is missing, so callers must check before iterating.
     */
    @SerializedName("announcements")
    private List<Announcement> announcements;

    public String getReadTimeTips() {
        return readTimeTips;
    }

    public int getRedPointCount() {
        return redPointCount;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getDialogContent() {
        return dialogContent;
    }

    public List<Announcement> getAnnouncements() {
        return announcements;
    }

    /**
     * One announcement; two are equal when all their values are.
     */
    public static class Announcement {
        @SerializedName("icon_url")
        private String iconUrl;
        @SerializedName("title")
        private String title;
        @SerializedName("url")
        private String url;
        @SerializedName("login_required")
        private boolean loginRequired;

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public boolean isLoginRequired() {
            return loginRequired;
        }

        /**
         * Uses instanceof rather than a class match, and Objects.equals treats two null fields as
         * equal, so two announcements that both lack an icon still match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Announcement)) {
                return false;
            }
            Announcement that = (Announcement) o;
            return loginRequired == that.loginRequired && Objects.equals(iconUrl, that.iconUrl)
                    && Objects.equals(title, that.title) && Objects.equals(url, that.url);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields equals compares, so equal announcements hash alike; a
            // field added to one must be added to the other.
            return Objects.hash(iconUrl, title, url, loginRequired);
        }
    }
}
