/*
 * Holds one book entry that Gson fills from a list answer, matching each field to the JSON key
 * named in its SerializedName. After parsing, the getters only hand the values out and nothing
 * here changes them. A key the answer lacks leaves its String field null and its count at 0, so
 * code that shows a row must allow for both.
 */
package com.ll.fishreader.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a ranked or sorted book list. The counts are whole numbers; score and retention are
 * shown as the server writes them.
 */
public class BookListItem {
    @SerializedName("book_id")
    private String bookId;
    @SerializedName("detail_source")
    private String detailSource;
    @SerializedName("detail_extra")
    private String detailExtra;
    @SerializedName("cover")
    private String cover;
    @SerializedName("short_intro")
    private String shortIntro;
    @SerializedName("title")
    private String title;
    @SerializedName("title_tag")
    private String titleTag;
    @SerializedName("primary_tag")
    private String primaryTag;
    @SerializedName("secondary_tag")
    private String secondaryTag;
    /**
     * The four long counts read 0 when their key is missing, so a screen cannot tell a missing
     * count from a real zero.
     */
    @SerializedName("search_count")
    private long searchCount;
    @SerializedName("popularity")
    private long popularity;
    @SerializedName("collect_count")
    private long collectCount;
    /**
     * Kept as text, so a JSON number such as 9.1 reaches the screen as the server wrote it,
     * without rounding or number formatting here.
     */
    @SerializedName("score")
    private String score;
    @SerializedName("soaring_value")
    private long soaringValue;
    @SerializedName("retention")
    private String retention;

    /**
     * Set once the row's exposure has been reported; not part of the server answer.
     */
    public transient boolean isReported;

    public String getBookId() {
        return bookId;
    }

    public String getDetailSource() {
        return detailSource;
    }

    public String getDetailExtra() {
        return detailExtra;
    }

    public String getCover() {
        return cover;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleTag() {
        return titleTag;
    }

    public String getPrimaryTag() {
        return primaryTag;
    }

    public String getSecondaryTag() {
        return secondaryTag;
    }

    public long getSearchCount() {
        return searchCount;
    }

    public long getPopularity() {
        return popularity;
    }

    public long getCollectCount() {
        return collectCount;
    }

    public String getScore() {
        return score;
    }

    public long getSoaringValue() {
        return soaringValue;
    }

    public String getRetention() {
        return retention;
    }
}
