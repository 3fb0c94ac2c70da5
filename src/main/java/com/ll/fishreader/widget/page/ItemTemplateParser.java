/*
 * Supplies the chapter-end template for the TextPageParser layout. A chapter not flagged as a
 * lost-user chapter registers the tips loader and gets a reward-video template; otherwise only
 * chapter index 1 gets an item template.
 */
package com.ll.fishreader.widget.page;

import android.support.annotation.NonNull;

import com.ll.fishreader.widget.page.templates.TemplateLoader;
import com.ll.fishreader.widget.page.templates.item.ItemTemplate;
import com.ll.fishreader.widget.page.templates.recommend.RewardVideoTemplate;
import com.ll.fishreader.widget.page.templates.recommend.TipsTemplateViewLoader;
import com.ll.fishreader.widget.page.templates.view.PageStateRegistry;

import java.util.List;

public class ItemTemplateParser extends TextPageParser {
    public ItemTemplateParser(@NonNull List<TxtPage> animationPages, int viewWidth, int viewHeight, int progressDividerCoordinates, PageDrawer style) {
        super(animationPages, viewWidth, viewHeight, progressDividerCoordinates, style);
    }

    @Override
    protected TemplateLoader createAdPage(TxtChapter chapter, float lineBottom) {

        // The reward video takes precedence, so the index switch is reached only for lost-user
        // chapters.
        if (!chapter.isLostUserChapter()) {
            // 设置打赏视频
            PageStateRegistry.getInstance().register(TipsTemplateViewLoader.LOADER_NAME);
            return new RewardVideoTemplate(chapter.getBookId());
        }

        // 设置章末推荐
        switch (chapter.getChapterIndex()) {
            case 1:
                return new ItemTemplate(chapter.getBookId(),
                        chapter.getPosition(),
                        chapter.getChapterIndex());
            case 2:
                return null;
            case 3:
                return null;
            case 4:
                return null;
        }
        return null;

    }
}
