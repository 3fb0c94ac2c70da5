/*
 * Holds a reader's saved place in one book as plain fields with getters and setters. Nothing is
 * checked or derived here. Several setters write the same field, so the last call wins:
 * setStartLine(12) followed by setStartPos(40) leaves getStartLine() at 40. Nothing ties chapter
 * to chapterId or chapterTitle, so code that moves to another chapter must set all three, or the
 * record names one chapter and points at another's index.
 */
package com.ll.fishreader.model.bean;

/**
 * Where the reader left a book: chapter index, page, and the start line of that page. Stored by
 * CollBookManager (table BOOK_RECORD), one row per book. startPos is the same as startLine, and
 * recordType the same as type.
 */
public class BookRecord {
    private String bookId;
    private String bookName;
    /**
     * Position of the chapter, kept apart from chapterId, which is the chapter's own key; an unset
     * record reads 0 here.
     */
    private int chapter;
    private String chapterId;
    private String chapterTitle;
    /**
     * Page within the chapter; like every int field here it is 0 until a setter runs.
     */
    private int pagePos;
    private int startLine;
    private int type;
    private int readCount;
    private String source;
    private String cpId;
    private int finished;
    private int modified;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    /**
     * A short line about the place reached: the chapter's title.
     */
    public String getBrief() {
        // Returns null while no chapter title has been set, so code that builds a line of text
        // from it must handle that.
        return chapterTitle;
    }

    public int getPagePos() {
        return pagePos;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }

    public int getStartLine() {
        return startLine;
    }

    public void setStartLine(int startLine) {
        this.startLine = startLine;
    }

    public void setStartPos(int startPos) {
        // Writes startLine rather than a field of its own, so getStartLine returns whichever of
        // this or setStartLine ran last.
        this.startLine = startPos;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRecordType(int type) {
        this.type = type;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public int getModified() {
        return modified;
    }

    public void setModified(int modified) {
        this.modified = modified;
    }
}
