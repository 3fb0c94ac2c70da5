/*
 * Chooses the chapter-end template used by BaseBookParser. A chapter not flagged as a lost-user
 * chapter registers the tips loader and gets a reward-video template; otherwise chapter indexes 1
 * to 4 each get a distinct recommendation loader, registered with the page state registry.
 */
package com.ll.fishreader.widget.page;

import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.widget.page.templates.TemplateLoader;
import com.ll.fishreader.widget.page.templates.recommend.RecommendActivityLoader;
import com.ll.fishreader.widget.page.templates.recommend.RecommendChapterLoader;
import com.ll.fishreader.widget.page.templates.recommend.RecommendOneLoader;
import com.ll.fishreader.widget.page.templates.recommend.RecommendThreeLoader;
import com.ll.fishreader.widget.page.templates.recommend.RewardVideoTemplate;
import com.ll.fishreader.widget.page.templates.recommend.TipsTemplateViewLoader;
import com.ll.fishreader.widget.page.templates.view.PageStateRegistry;

public class ViewTemplateParser extends BaseBookParser {


    public ViewTemplateParser(int viewWidth, int viewHeight, PageDrawer pageDrawer, PageLoader templateFactory) {
        super(viewWidth, viewHeight, pageDrawer, templateFactory);
    }

    @Override
    protected TemplateLoader createTemplate(TxtChapter chapter, float lineBottom) {

        // The reward video takes precedence, so recommendations appear only on lost-user chapters.
        if (!chapter.isLostUserChapter()) {
            // 设置打赏视频
            PageStateRegistry.getInstance().register(TipsTemplateViewLoader.LOADER_NAME);
            return new RewardVideoTemplate(chapter.getBookId());
        }

        // The chapter id is parsed with Integer.valueOf, so a non-numeric id throws; that failure
        // is logged and yields no template, leaving the last page as plain text.
        try {
            // 设置章末推荐
            // Only chapter indexes 1 to 4 get a recommendation; any other index gets no template.
            switch (chapter.getChapterIndex()) {
                case 1:
                    // Whatever the registry's register call returns is used as the template; the
                    // last argument repeats the chapter index.
                    return PageStateRegistry.getInstance().register(new RecommendOneLoader(chapter.getBookId(),
                            Integer.valueOf(chapter.getChapterId()),
                            1));
                case 2:
                    return PageStateRegistry.getInstance().register( new RecommendThreeLoader(chapter.getBookId(),
                            Integer.valueOf(chapter.getChapterId()),
                            2));
                case 3:
                    return PageStateRegistry.getInstance().register(new RecommendChapterLoader(chapter.getBookId(),
                            Integer.valueOf(chapter.getChapterId()),
                            3));
                case 4:
                    return PageStateRegistry.getInstance().register(new RecommendActivityLoader(chapter.getBookId(),
                            Integer.valueOf(chapter.getChapterId()),
                            4));
                default:
                    return null;
            }
        } catch (Exception e) {
            LogUtils.error(e);
            return null;
        }
    }
}
