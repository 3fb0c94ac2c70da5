package com.ll.fishreader.widget.page;

/**
 * 描述：章节加载回调接口
 */
public interface ChapterLoadListener {

    /** 章节加载完成 */
    void onChapterLoaded(ChapterLoadRequest request);
}
