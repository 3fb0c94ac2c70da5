/*
 * Holds one chapter's data as a Gson-mapped bean, each field read from the JSON key in its
 * @SerializedName and exposed through plain getters and setters. TextPageParser uses the title as
 * its page-cache key and for page headers, and the book id when it builds reader ad templates.
 */
package com.ll.fishreader.widget.page;

import com.google.gson.annotations.SerializedName;

public class TxtChapter {
    @SerializedName("bookId")
    private String bookId;

    @SerializedName("link")
    private String link;
    @SerializedName("title")                //章节名称
    private String title;
    @SerializedName("start")
    private long start; //章节的开始位置。
    @SerializedName("end")
    private long end; //章节的结束位置。
    @SerializedName("chapter_id")             //章节ID
    private String chapterId;
    @SerializedName("book_source")            //源站
    private String bookSource;
    @SerializedName("total_chapter_count")
    private int totalChapterCount;
    @SerializedName("position")
    private int position;

    /**
     * Read from the JSON key "isLostUserChapter"; the field and its getter leave the "is" out of
     * their names.
     */
    @SerializedName("isLostUserChapter")
    private boolean lostUserChapter;
    private int chapterIndex;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Chapters with the same title share one entry in TextPageParser's page cache.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getBookSource() {
        return bookSource;
    }

    public void setBookSource(String bookSource) {
        this.bookSource = bookSource;
    }

    public int getTotalChapterCount() {
        return totalChapterCount;
    }

    public void setTotalChapterCount(int totalChapterCount) {
        this.totalChapterCount = totalChapterCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isLostUserChapter() {
        return lostUserChapter;
    }

    public void setLostUserChapter(boolean lostUserChapter) {
        this.lostUserChapter = lostUserChapter;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    /**
     * Prints only title, start and end; the ids, link and counts are left out.
     */
    @Override
    public String toString() {
        return "TxtChapter{" +
                "title='" + title + '\'' +
                ", start=" + start +
                ", end=" + end +
                '}';
    }
}
