/*
 * One laid-out page of a chapter: its text lines, its kind, and an optional template slot carrying
 * an ad or recommendation view with its height.
 */
package com.ll.fishreader.widget.page;

import com.ll.fishreader.reader.module.bean.ReaderAdConfig;
import com.ll.fishreader.widget.page.templates.TemplateLoader;

import java.util.List;

public class TxtPage {
    /**
     * Position in the chapter's page list, counting ad-only pages.
     */
    int index;
    String chapterTitle;
    String trace;
    PageType type; //广告页 或 文本页
    PageTemplate pageExtra;
    /**
     * Filled by the parser with the number of title lines on the page.
     */
    int lineOffset; //界面显示起始行
    List<String> lines;
    /**
     * Filled by the parser with the count of paragraphs read so far.
     */
    int startLine;   //起始行
    int loadState;// ChapterLoadRequest 的 STATE_ 状态
    int pageCount;  //本章总页数
    boolean lastPage;  //是否是最后一页

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public int getLineOffset() {
        return lineOffset;
    }

    public void setLineOffset(int position) {
        this.lineOffset = position;
    }

    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public int getStartLine() {
        return startLine;
    }

    public void setStartLine(int startLine) {
        this.startLine = startLine;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public PageTemplate getPageExtra() {
        return pageExtra;
    }

    /**
     * Template slot of a page; height is the space reserved for the view, including its margins.
     */
    public static class PageTemplate {
        float height;
        TemplateLoader template;
        ReaderAdConfig adConfig;

        public TemplateLoader getView() {
            return template;
        }
    }

    public enum PageType{
        TYPE_TXT,   //文本
        TYPE_AD,    //广告样式
        TYPE_AD_ONLY,
        TYPE_REWARD,
        TYPE_CHAPTER_END_RECOMMEND //章末推荐样式
    }
}
