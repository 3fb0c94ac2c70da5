/*
 * Outer envelope of the first-chapter reply; getData returns null when the reply has no data key.
 */
package com.ll.fishreader.bookdetail.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.bookdetail.data.ChapterContent;

/**
 * 书籍第一章的标题（title）和正文（body）
 */
public class FirstChapterResponse {
    @SerializedName("data")
    private ChapterContent data;


    public ChapterContent getData() {
        return data;
    }
}
