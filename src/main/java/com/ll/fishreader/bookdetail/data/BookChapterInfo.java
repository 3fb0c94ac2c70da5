/*
 * Gson-mapped body of the chapter-list reply: the book id, a source and chapter id as the server
 * sends them, the chapter list and a list of UserLostRec entries. Presenters read getChapters and
 * build an empty instance through setChapters as a fallback value.
 */
package com.ll.fishreader.bookdetail.data;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.BookChapterBean;

import java.util.List;

public class BookChapterInfo {
    /**
     * Only chapters and userLostRec have setters; Gson fills every field by reflection from the
     * JSON key named above it.
     */
    @SerializedName("from")
    String from;
    @SerializedName("chapter_id")
    String chapterId;
    @SerializedName("_id")
    String bookId;
    @SerializedName("chapters")
    List<BookChapterBean> chapters;

    @SerializedName("user_lost_rec")
    List<UserLostRec> userLostRec;

    public String getFrom() {
        return from;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getBookId() {
        return bookId;
    }

    public List<BookChapterBean> getChapters() {
        return chapters;
    }

    public void setChapters(List<BookChapterBean> chapters) {
        this.chapters = chapters;
    }

    public void setUserLostRec(List<UserLostRec> userLostRec) {
        this.userLostRec = userLostRec;
    }

    public List<UserLostRec> getUserLostRec() {
        return userLostRec;
    }
}
