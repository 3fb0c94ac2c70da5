/*
 * Gson model of a reading-gift activity for new users: the book to read, reading targets, popup
 * text and image, and limits on how often and how soon the popup shows.
 */
package com.ll.fishreader.modulation.model.bean.activity;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.BookDetailBean;

public class NewUserReadGiftActivity extends AbstractActivity {
    @SerializedName("book_id")
    private String bookId;

    @SerializedName("cover")
    private String cover;

    /**
     * Ints left out of the JSON stay 0, so a caller cannot tell a missing target from a target of
     * zero.
     */
    @SerializedName("read_time")
    private int readTime;

    @SerializedName("read_chapter")
    private int readChapter;

    /**
     * The JSON "title" key fills titleGift, which is the name its getter and setter use.
     */
    @SerializedName("title")
    private String titleGift;

    /**
     * The whole "book" object is read into a BookDetailBean; bookId and cover come from separate
     * top-level keys.
     */
    @SerializedName("book")
    private BookDetailBean bookBean;

    @SerializedName("desc")
    private String desc;

    /**
     * Number of days the popup may be shown, read from show_days.
     */
    @SerializedName("show_days")
    private int showDays;

    @SerializedName("day_show_times")
    private int dayShowTimes;

    /**
     * Delay value read from show_after_minutes, kept in the unit the key gives.
     */
    @SerializedName("show_after_minutes")
    private int showAfterMinutes;

    public BookDetailBean getBookBean() {
        return bookBean;
    }

    public void setBookBean(BookDetailBean bookBean) {
        this.bookBean = bookBean;
    }

    public String getTitleGift() {
        return titleGift;
    }

    public void setTitleGift(String titleGift) {
        this.titleGift = titleGift;
    }

    public String getBookId() {
        return bookId;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public int getReadChapter() {
        return readChapter;
    }

    public void setReadChapter(int readChapter) {
        this.readChapter = readChapter;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getShowDays() {
        return showDays;
    }

    public void setShowDays(int showDays) {
        this.showDays = showDays;
    }

    public int getDayShowTimes() {
        return dayShowTimes;
    }

    public void setDayShowTimes(int dayShowTimes) {
        this.dayShowTimes = dayShowTimes;
    }

    public int getShowAfterMinutes() {
        return showAfterMinutes;
    }

    public void setShowAfterMinutes(int showAfterMinutes) {
        this.showAfterMinutes = showAfterMinutes;
    }
}
