/*
 * Robolectric tests of chapter pagination. The parsers turn a chapter's text into TxtPage lists,
 * and the helpers rebuild the expected body and replay PageDrawer's line placement to check that
 * no text is lost and every page fits. setUp gives each test a fresh 480 by 400 drawer at 18sp and
 * a parser built from its content size. Other tests cover the parser's chapter cache, a
 * ChapterLoadRequest fetching from the StoreTestRule server, and PageBitmapCache releasing a
 * page's template only after that page is drawn.
 */
package com.ll.fishreader.widget.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.util.LruCache;

import com.ll.fishreader.bookstore.StoreTestRule;
import com.ll.fishreader.broadcast.LocalClock;
import com.ll.fishreader.pangolin.AdSettings;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.DateFormatter;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.widget.page.templates.TemplateLoader;
import com.ll.fishreader.widget.page.templates.recommend.RewardVideoTemplate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * How a chapter is loaded and cut into pages: where pages break, what the last page carries, the
 * cache, and the drawn pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PaginationTest {
    /**
     * Serves chapters over local HTTP; its port builds the chapter link in the network test.
     */
    @Rule
    public final StoreTestRule store = new StoreTestRule();
    private PageDrawer drawer;
    private ViewTemplateParser parser;

    @Before
    public void setUp() {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        drawer = new PageDrawer(480, 400);
        drawer.setTextSize(DensityUtils.sp(18));
        drawer.setPageStyle(PageStyle.BG_0);
        // The parser gets the content size when it is built; the font test passes the current size
        // to a fresh TextPageParser instead of reusing this one.
        parser = new ViewTemplateParser(drawer.getContentWidth(), drawer.getContentHeight(), drawer, null);
    }

    /**
     * Every chapter made here is book 1001, chapter 1, so chapters differ only in title; the cache
     * test parses the same object twice.
     */
    private static TxtChapter chapter(String title) {
        TxtChapter chapter = new TxtChapter();
        chapter.setBookId("1001");
        chapter.setChapterId("1");
        chapter.setTitle(title);
        return chapter;
    }

    /**
     * 120 numbered paragraphs. After every tenth (i = 10, 20, … 120) a whitespace-only line is
     * added, 12 in all, which must not show up in the pages.
     */
    private static String text() {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 120; i++) {
            text.append("第").append(i).append("段").append("，星河之上。").append("\n");
            if (i % 10 == 0) {
                text.append("   \n");
            }
        }
        return text.toString();
    }

    /**
     * Builds the body the pages must hold: blank lines dropped, all whitespace removed, two
     * leading spaces and a newline added, and then DateFormatter.formatContent applied to each
     * paragraph.
     */
    private static String expectedBody() {
        StringBuilder expected = new StringBuilder();
        for (String paragraph : text().split("\n")) {
            if (!paragraph.trim().isEmpty()) {
                expected.append(DateFormatter.formatContent("  " + paragraph.replaceAll("\\s", "") + "\n"));
            }
        }
        return expected.toString();
    }

    /** The text lines of the pages, without their title lines. */
    private static String body(List<TxtPage> pages) {
        StringBuilder body = new StringBuilder();
        for (TxtPage page : pages) {
            if (page.lines != null) {
                // lineOffset counts the title lines at the head of lines, so subList skips them; a
                // page whose lines are null adds nothing.
                body.append(String.join("", page.lines.subList(page.lineOffset, page.lines.size())));
            }
        }
        return body.toString();
    }

    /** Where PageDrawer puts the lines: the last one of each page must end inside the text area. */
    private void assertLinesFit(List<TxtPage> pages) {
        for (TxtPage page : pages) {
            float top = 0;
            float bottom = 0;
            for (int i = 0; i < page.lines.size(); i++) {
                String line = page.lines.get(i);
                boolean title = i < page.lineOffset;
                android.graphics.Paint paint = title ? drawer.getTitlePaint() : drawer.getTextPaint();
                // FontMetrics ascent is negative, so subtracting it moves the baseline below the
                // top; the first title line is also pushed down by one title line height.
                float baseline = top - paint.getFontMetrics().ascent + (i == 0 && title ? drawer.getTitleLineHeight() : 0);
                bottom = baseline + paint.getFontMetrics().descent;
                // The gap after a line: the title line height after the last title line, title
                // spacing between title lines, getTextLineHeight after a text line ending in \n,
                // and getParagraphSpacing after any other.
                top = bottom + (title ? (i == page.lineOffset - 1 ? drawer.getTitleLineHeight() : drawer.getTitleSpacing())
                        : (line.endsWith("\n") ? drawer.getTextLineHeight() : drawer.getParagraphSpacing()));
            }
            // Only the last line's bottom is checked, because each line starts below the one
            // before it.
            assertTrue("lines fit the page", bottom <= drawer.getContentHeight());
        }
    }

    @Test
    public void pageBreaksKeepEveryLineOfTheChapterInOrderAndOnThePage() {
        // The third argument is false here; the cache test passes true to get the pages it parsed
        // before.
        List<TxtPage> pages = parser.parse(chapter("第一章 启航"), new BufferedReader(new StringReader(text())), false);
        assertTrue(pages.size() > 3);
        int lastStart = 0;
        for (TxtPage page : pages) {
            // The check is >= rather than >, so two pages may share a start line.
            assertTrue("start lines grow", page.startLine >= lastStart);
            lastStart = page.startLine;
        }
        assertLinesFit(pages);
        assertEquals("the title opens the first page", 1, pages.get(0).lineOffset);
        assertEquals("no text is lost or repeated at page breaks", expectedBody(), body(pages));

        TxtPage last = pages.get(pages.size() - 1);
        // The chapter-end extra is optional; its template and page type are checked only when the
        // last page carries one.
        if (last.pageExtra != null) {
            assertTrue("the chapter end carries the reward video entry", last.pageExtra.template instanceof RewardVideoTemplate);
            assertEquals(TxtPage.PageType.TYPE_CHAPTER_END_RECOMMEND, last.type);
        }
    }

    @Test
    public void reLayingOutAChapterKeepsItsPagesAndStartLinesAndAFontChangeItsTitleAndText() {
        TxtChapter chapter = chapter("第三章 远航");
        List<TxtPage> pages = parser.parse(chapter, new BufferedReader(new StringReader(text())), false);
        // at the same size the pages come back as they were, the current one marked
        List<TxtPage> same = new TextPageParser(pages, 2, drawer.getContentWidth(), drawer.getContentHeight(), drawer)
                .parse(chapter, null, false);
        assertEquals(pages.size(), same.size());
        // Index 2 is the page index given to the constructor, and that page is expected to be
        // flagged lastPage.
        assertTrue(same.get(2).lastPage);
        for (int i = 0; i < pages.size(); i++) {
            assertEquals(pages.get(i).lines, same.get(i).lines);
            assertEquals(pages.get(i).lineOffset, same.get(i).lineOffset);
            assertEquals("start lines on one scale", pages.get(i).startLine, same.get(i).startLine);
        }

        // The new TextPageParser reads the larger content size from the drawer. It takes the old
        // pages as input, and its body text must still match expectedBody.
        drawer.setTextSize(DensityUtils.sp(26));
        List<TxtPage> larger = new TextPageParser(pages, 2, drawer.getContentWidth(), drawer.getContentHeight(), drawer)
                .parse(chapter, null, false);
        assertEquals("the title stays a title", 1, larger.get(0).lineOffset);
        assertEquals("第三章 远航", larger.get(0).lines.get(0));
        assertLinesFit(larger);
        assertEquals(expectedBody(), body(larger));
    }

    @Test
    public void aParsedChapterComesFromTheCacheAndItsReaderIsClosed() {
        TxtChapter chapter = chapter("第二章 归途");
        List<TxtPage> pages = parser.parse(chapter, new BufferedReader(new StringReader(text())), false);
        // A one-element array lets the anonymous reader record its close from inside the override.
        boolean[] closed = {false};
        BufferedReader again = new BufferedReader(new StringReader(text())) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // true with the same chapter returns the first parse's page objects, and the reader is
        // still expected to be closed even though its text is not needed.
        List<TxtPage> cached = parser.parse(chapter, again, true);
        assertEquals(pages.size(), cached.size());
        assertSame(pages.get(0), cached.get(0));
        assertTrue(closed[0]);
    }

    @Test
    public void aChapterLongerThanTheReaderBufferIsCountedThenLaidOutWhole() {
        // Eight copies give 960 paragraphs and 96 blank lines, and the body must equal eight
        // expected bodies joined.
        String text = String.join("", Collections.nCopies(8, text()));
        // adRatio is static, so it is restored in finally; otherwise later tests would start with
        // 0.1.
        AdSettings.adRatio = 0.1;
        List<TxtPage> pages;
        try {
            pages = parser.parse(chapter("第四章 长夜"), new BufferedReader(new StringReader(text)), false);
        } finally {
            AdSettings.adRatio = -1;
        }
        assertEquals(String.join("", Collections.nCopies(8, expectedBody())), body(pages));
    }

    @Test
    public void aChapterNotStoredYetIsFetchedWhenTheNetworkIsAllowedAfterALocalOnlyLoad() throws Exception {
        TxtChapter chapter = chapter("第一章 苏醒");
        chapter.setLink("http://127.0.0.1:" + store.port + "/chapters/1001/1");
        int[] calls = {0};
        // The array holds the call count, because the lambda cannot assign a local.
        ChapterLoadListener listener = request -> calls[0]++;
        ChapterLoadRequest request = new ChapterLoadRequest(chapter, "pagination", listener, parser);
        // The first load is made with (true, false), which the test name calls local-only. Since
        // the chapter is not stored, the test waits only for the first listener call. The second
        // load, with false, is expected to fetch from the server and end in STATE_LOADED with
        // pages.
        request.load(true, false);
        // await's result is asserted, so the test fails if the count never reaches 1.
        assertTrue(LocalClock.await(() -> calls[0] == 1));
        request.load(false, false);
        assertTrue(LocalClock.await(() -> calls[0] == 2));
        assertEquals(ChapterLoadRequest.STATE_LOADED, request.getState());
        assertTrue(request.getPages().size() > 0);
    }

    @Test
    public void aPageResetWhileItIsDrawnIsReleasedOnlyOnceDrawn() throws Exception {
        CountDownLatch drawing = new CountDownLatch(1);
        CountDownLatch reset = new CountDownLatch(1);
        // released[0] is set by the template's release. released[1] copies it at the end of
        // drawPage, so it shows whether release ran during the draw.
        boolean[] released = {false, false};
        TxtPage page = new TxtPage();
        page.lines = new ArrayList<>();
        page.pageExtra = new TxtPage.PageTemplate();
        page.pageExtra.template = new TemplateLoader() {
            @Override
            public void draw(Canvas canvas, int y, int left, int right, int width) {
            }

            @Override
            public void release() {
                released[0] = true;
            }
        };
        // drawPage signals that drawing has begun, then blocks, for up to 5 s, until the test has
        // called reset.
        PageDrawer slow = new PageDrawer(480, 400) {
            @Override
            public void drawPage(TxtPage drawn, Bitmap header, Bitmap body, boolean batteryChanged) {
                drawing.countDown();
                try {
                    reset.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                released[1] = released[0];
            }
        };
        LruCache<Integer, List<TxtPage>> chapters = new LruCache<>(3);
        chapters.put(0, Collections.singletonList(page));
        PageBitmapCache cache = new PageBitmapCache(chapters, slow, true);
        // Starts drawing chapter 0, page 0; drawing.await confirms that drawPage is running before
        // reset is called.
        cache.getPageBitmaps(0, 0, false, null, null);
        assertTrue(drawing.await(5, TimeUnit.SECONDS));
        cache.reset();
        // reset runs while drawPage is still blocked, and only then is the draw let go.
        reset.countDown();
        assertTrue("released once drawn", LocalClock.await(() -> released[0]));
        // stop comes after the release has been seen, so released[1] already holds the value
        // copied at the end of the draw.
        cache.stop();
        assertFalse("not released while drawn", released[1]);
    }
}
