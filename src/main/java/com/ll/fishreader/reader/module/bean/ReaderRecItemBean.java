/*
 * Gson model of one recommended entry, filled from the JSON keys named in @SerializedName. The
 * display fields have getters. bookId, author, status and the two cp ids have none and are read
 * only by toCollBookBean, which turns the entry into a book the reader can open.
 */
package com.ll.fishreader.reader.module.bean;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.CollBookBean;

/**
 * One recommended book (or, for an activity, its picture and link).
 */
public class ReaderRecItemBean {
    @SerializedName("book_id")
    private String bookId;
    /**
     * Filled from the JSON key title; getName and getBookName both return it.
     */
    @SerializedName("title")
    private String name;
    @SerializedName("author")
    private String author;
    @SerializedName("cover")
    private String coverUrl;
    @SerializedName("description")
    private String description;
    @SerializedName("summary")
    private String summary;
    @SerializedName("major_type")
    private String majorType;
    @SerializedName("minor_type")
    private String minorType;
    /**
     * Held as a long; if the key is missing it stays 0.
     */
    @SerializedName("reader_count")
    private long readerCount;
    @SerializedName("status")
    private int status;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("link_url")
    private String linkUrl;
    @SerializedName("copyright_cp_id")
    private String copyrightCpId;
    @SerializedName("operation_cp_id")
    private String operationCpId;

    public String getName() {
        return name;
    }

    public String getBookName() {
        return getName();
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public String getMajorType() {
        return majorType;
    }

    public String getMinorType() {
        return minorType;
    }

    public long getReaderCount() {
        return readerCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /** The book to open in the reader. */
    public CollBookBean toCollBookBean() {
        // Each call builds a new book and copies only the id, title, author, cover, status and the
        // two cp ids. Description, summary, types, reader count, picture and link are not carried
        // over.
        CollBookBean book = new CollBookBean();
        book.setBookId(bookId);
        book.setTitle(name);
        book.setAuthor(author);
        book.setCover(coverUrl);
        book.setStatus(status);
        book.setCopyrightCpId(copyrightCpId);
        book.setOperationCpId(operationCpId);
        return book;
    }
}
