package com.ll.fishreader.widget.page.templates.item;

import com.ll.fishreader.widget.page.templates.recommend.RecommendOneLoader;
import com.ll.fishreader.widget.page.templates.view.PageTemplateView;

/**
 * The chapter-end recommendation of one book, as an item template: the chapter's position picks
 * the recommendation and its index is the recommendation type.
 */
public class ItemTemplate extends PageTemplateView {
    public ItemTemplate(String bookId, int position, int chapterIndex) {
        super(new RecommendOneLoader(bookId, position, chapterIndex));
    }
}
