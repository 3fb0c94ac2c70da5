/*
 * Draws one reading page into bitmaps: a header layer with the chapter title, page counter,
 * battery gauge and clock, and a body layer with a load-state tip or else the page's title lines,
 * text lines and any ad, reward or recommendation template. Paddings, line heights and spacings
 * are derived from the size and text size set on it and exposed through getters. setPageStyle and
 * setNightMode recolour all text and background paints together. PageBitmapCache's workers call
 * drawPage with their own bitmaps.
 */
package com.ll.fishreader.widget.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.ll.fishreader.App;
import com.ll.fishreader.model.local.ReadSettings;
import com.ll.fishreader.pangolin.AdShowRequest;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.pangolin.FeedNativeAd;
import com.ll.fishreader.utils.DateFormatter;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.widget.page.templates.NativeAdTemplate;
import com.ll.fishreader.widget.page.templates.view.PageStateRegistry;
import com.qihoo.sdk.report.QHStatAgent;

/**
 * 绘制具体每一页内容
 */
public class PageDrawer {
    // 调试开关
    private static final boolean DEBUG = false;

    // 上下、左右边距(dp)
    private final static int VERTICAL_PADDING_DP = 28;
    private final static int HORIZONTAL_PADDING_DP = 15;
    /** 提示文字大小 */
    private final static int TIP_TEXT_SIZE_SP = 12;
    // 标题比正文大出的字号(sp)
    private static final int TITLE_SIZE_INCREASE_SP = 4;

    /** 上下边距 */
    private int verticalPadding;
    /** 左右边距 */
    private int horizontalPadding;

    /** 显示文字区域宽度 */
    private int contentWidth;
    /** 显示文字区域高度 */
    private int contentHeight;

    /** 标题文字大小 */
    private int titleSize;
    /** 提示文字距离屏幕顶部距离 */
    private int tipTopMargin;
    /** 提示文字距离屏幕底部距离 */
    private int tipBottomMargin;
    /** 文字大小 */
    private int textSize;
    /** 标题行间隔 */
    private int titleSpacing;
    /** 段落间隔 */
    private int paragraphSpacing;
    /** 文字行高 */
    private int textLineHeight;
    /** 标题行高 */
    private int titleLineHeight;

    /** 字体颜色 */
    private int fontColor;
    /** 背景颜色 */
    private int bgColor;

    /** 日间\夜间模式 */
    private boolean nightMode;
    /** 当前页风格 */
    private PageStyle pageStyle;

    /**
     * Full bitmap size in pixels; the content size is this minus the paddings on both sides.
     */
    private int width = 0;
    private int height = 0;

    /** 状态栏，提示栏文字的画笔 */
    private Paint tipPaint;
    /** 文章段落的绘制 */
    private TextPaint textPaint;
    /** 章节标题的绘制 */
    private Paint titlePaint;
    /** 书页背景的绘制，提供的是画笔Paint */
    private Paint bgPaint;

    private Paint batteryPaint;

    /**
     * Read as a percentage by the battery gauge: 50 fills half of the gauge's inner width.
     */
    private int batteryLevel;

    /**
     * Stored only for getPageLoader; nothing in this class draws through it.
     */
    private PageLoader pageLoader;

    public PageDrawer(int w, int h) {
        // 设置边距
        this.horizontalPadding = DensityUtils.dp(HORIZONTAL_PADDING_DP);
        this.verticalPadding = DensityUtils.dp(VERTICAL_PADDING_DP);

        // 设置宽高
        setSize(w, h);
        // 创建画笔
        initPaints();
    }

    /**
     * 设置宽高
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;

        // Example: width 1080 with a horizontalPadding of 45 gives contentWidth 990; height is
        // reduced by verticalPadding twice in the same way.
        this.contentWidth = this.width - horizontalPadding * 2;
        this.contentHeight = this.height - verticalPadding * 2;
        PageStateRegistry.getInstance().register(this);
    }

    /** 画笔的初始化 */
    private void initPaints() {
        // Runs from the constructor before any text size or style is set, so text sizes and
        // colours start at 0; setTextSize and setPageStyle must be called before pages are drawn.
        tipPaint = new Paint();
        tipPaint.setColor(fontColor);
        tipPaint.setTextAlign(Paint.Align.LEFT);
        tipPaint.setTextSize(DensityUtils.sp(TIP_TEXT_SIZE_SP));
        tipPaint.setAntiAlias(true);
        tipPaint.setSubpixelText(true);

        // 正文绘制的画笔
        textPaint = new TextPaint();
        textPaint.setColor(fontColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        // 章节标题绘制的画笔
        titlePaint = new TextPaint();
        titlePaint.setColor(fontColor);
        titlePaint.setTextSize(titleSize);
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setAntiAlias(true);

        // 背景画笔的初始化
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);

        batteryPaint = new Paint();
        batteryPaint.setAntiAlias(true);
        batteryPaint.setDither(true);
    }

    public void setBatteryLevel(int level) {
        this.batteryLevel = level;
    }

    /** 设置夜间/日间模式 */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;

        if (nightMode) {
            batteryPaint.setColor(Color.WHITE);
            setPageStyle(PageStyle.NIGHT);
        } else {
            batteryPaint.setColor(Color.BLACK);
            // setPageStyle does not store NIGHT in the pageStyle field, so leaving night mode
            // restores the last day style passed in.
            setPageStyle(pageStyle);
        }
    }

    /** 设置页面样式 */
    public void setPageStyle(PageStyle pageStyle) {
        if (pageStyle != PageStyle.NIGHT) {
            this.pageStyle = pageStyle;
        }

        this.fontColor = ContextCompat.getColor(App.getAppContext(), pageStyle.getFontColor());
        this.bgColor = ContextCompat.getColor(App.getAppContext(), pageStyle.getBgColor());

        tipPaint.setColor(fontColor);
        titlePaint.setColor(fontColor);
        textPaint.setColor(fontColor);
        bgPaint.setColor(bgColor);

        // Every call, NIGHT included, saves the style to ReadSettings.
        ReadSettings.getInstance().saveStyle(pageStyle);
    }

    /** 根据文字大小初始化各种变量 */
    private void calculateTextSizes(int textSize) {
        this.textSize = textSize;
        // Example: textSize 48 gives paragraphSpacing 24, textLineHeight 48 and a titleSize of 48
        // plus sp(4); titleSpacing is half of titleSize.
        this.titleSize = this.textSize + DensityUtils.sp(TITLE_SIZE_INCREASE_SP);
        // 段落间距 字1/2
        this.paragraphSpacing = this.textSize / 2;
        // 标题段落间距 较大一些
        this.titleSpacing = this.titleSize / 2;
        // 文字行高
        this.textLineHeight = this.textSize;
        this.titleLineHeight = this.titleSize;
        // 提示文字 标题上下间距
        this.tipTopMargin = DensityUtils.dp(5);
        this.tipBottomMargin = DensityUtils.dp(5);
    }

    /** 设置文字大小，以便动态修改文字大小 */
    public void setTextSize(int textSize) {
        // 重新计算一些信息
        calculateTextSizes(textSize);
        // 设置画笔文字大小
        textPaint.setTextSize(this.textSize);
        // Only the body and title paints take the new size; tipPaint keeps its fixed sp size.
        titlePaint.setTextSize(this.titleSize);
    }

    /**
     * 绘制页面
     *
     * @param batteryChanged 是否仅仅改变了电池信息
     */
    public void drawPage(TxtPage page, Bitmap header, Bitmap body, boolean batteryChanged) {
        // With batteryChanged, only the header's battery corner is redrawn and the body is left
        // untouched.
        drawHeader(page, header, batteryChanged);
        // header == body tells drawContent that the two share one bitmap already cleared by
        // drawHeader.
        if (!batteryChanged) drawContent(page, body, header == body);
    }

    private void drawHeader(TxtPage page, Bitmap headerBitmap, boolean batteryChanged) {
        Canvas c = new Canvas(headerBitmap);
        int paddingTop = DensityUtils.dp(3);
        if (!batteryChanged) {
            // 绘制顶部章节名
            c.drawColor(bgColor);
            // 绘制顶部文字提示 起始的y轴点
            float top = paddingTop - tipPaint.getFontMetrics().top;
            if (page.chapterTitle != null) {
                c.drawText(page.chapterTitle, horizontalPadding, top, tipPaint);
            }

            // The baseline for the bottom tips sits the text's descent plus the same 3 dp padding
            // above the bottom edge.
            float bottom = height - tipPaint.getFontMetrics().bottom - paddingTop;
            // The counter appears only for STATE_LOADED, the normal page state. index is zero-based, so
            // the first page shows 1.
            if (page != null && page.loadState == ChapterLoadRequest.STATE_LOADED) {
                c.drawText((page.index + 1) + "/" + page.getPageCount(), horizontalPadding, bottom, tipPaint);
            }
        } else { // 只改变了电量绘制
            bgPaint.setColor(bgColor);
            // Clears only the bottom strip from mid-width to the right edge, where battery and
            // time are drawn, so the page counter on the left keeps its pixels.
            c.drawRect(width / 2, height - verticalPadding + DensityUtils.dp(2), width , height, bgPaint);
        }

        // The gauge is anchored at the right padding and near the bottom edge, and every rectangle
        // below is placed leftwards and upwards from this point.
        int x = width - horizontalPadding;
        int y = height - paddingTop;
        // 以 [xxx] 的宽度作为电池外框的宽度
        int batteryMarginHorizontal = (int)tipPaint.measureText("xxx");
        // 字体高度
        int tipTextSize = (int)tipPaint.getTextSize();
        // 电量图标
        int iconW = DensityUtils.dp(2);
        int iconH = DensityUtils.dp(6);

        int left = x - iconW;
        // The small nub is vertically centred against the tip text height, right of the outline.
        int top = y - (tipTextSize + iconH) / 2;
        int right = x;
        int bottom = top + iconH - DensityUtils.dp(2);
        Rect battery = new Rect(left, top, right, bottom);
        batteryPaint.setStyle(Paint.Style.FILL);
        c.drawRect(battery, batteryPaint);

        // The outline ends where the nub starts and extends one outline width further left.
        left = x - iconW - batteryMarginHorizontal; // 左移一图标一文本的距离
        right = x - iconW;
        top = y - tipTextSize;
        bottom = y - DensityUtils.dp(2);
        Rect rect = new Rect(left, top, right, bottom);
        batteryPaint.setStyle(Paint.Style.STROKE);
        batteryPaint.setStrokeWidth(1);
        c.drawRect(rect, batteryPaint);

        // Inner fill width is the outline width minus 3 px, scaled by the level. Example: an
        // outline 43 px wide at level 50 gives (43 - 2 - 1) * 0.5 = 20 px, starting 2 px inside
        // the left edge.
        float batteryWidth = (float)(rect.width() - 2 - 1) * (batteryLevel / 100.0f);
        RectF rectF = new RectF(left + 1 + 1, top + 1 + 1, left + 1 + 1 + batteryWidth, bottom - 1 - 1);
        batteryPaint.setStyle(Paint.Style.FILL);
        c.drawRect(rectF, batteryPaint);

        // 绘制当前时间，位于电量左侧
        float bottom2 = height - tipPaint.getFontMetrics().bottom - paddingTop;
        String sysTime = DateFormatter.format(System.currentTimeMillis(), "HH:mm");
        // The clock is right-aligned 4 dp left of the battery outline, whose left edge is still
        // held in left.
        c.drawText(sysTime, left - tipPaint.measureText(sysTime) - DensityUtils.dp(4), bottom2, tipPaint);
    }

    /** 绘制页面内容 */
    private void drawContent(TxtPage page, Bitmap contentBitmap, boolean headerAndBodyShareBitmap) {
        Canvas c = new Canvas(contentBitmap);
        // When the bitmap is shared, painting the background again would erase the header just
        // drawn.
        if (!headerAndBodyShareBitmap) c.drawColor(bgColor);
        // loadState holds one of ChapterLoadRequest's STATE_ constants; STATE_IDLE draws an empty
        // tip.
        if (page.getLoadState() != ChapterLoadRequest.STATE_LOADED) { // 非正常状态时，绘制当前状态
            // 根据当前状态，获取提示内容
            String tip = "";
            // STATE_IDLE and any other unlisted value leave the tip empty.
            switch (page.getLoadState()) {
                case ChapterLoadRequest.STATE_FAILED:
                    tip = "加载失败";
                    break;
                case ChapterLoadRequest.STATE_EMPTY:
                    tip = "文章内容为空";
                    break;
                case ChapterLoadRequest.STATE_LOADING:
                    tip = "正在拼命加载中...";
                    break;
            }
            // 将提示语句放到正中间
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // FontMetrics.top is negative, so textHeight is negative and pivotY lands half a text
            // height below the middle. Example: height 1920, top -50 and bottom 13 give textHeight
            // -63 and pivotY 991.5.
            float textHeight = fontMetrics.top - fontMetrics.bottom;
            float textWidth = textPaint.measureText(tip);
            float pivotY = (height - textHeight) / 2;
            float pivotX = (width - textWidth) / 2;
            // 绘制提示
            c.drawText(tip, pivotX, pivotY, textPaint);
        } else {
            try {
                // For pages without an ad, y and contentHeight stay height and 0, so the overlap
                // test below never moves a line.
                float y = height;
                float contentHeight = 0;
                if ((page.type == TxtPage.PageType.TYPE_AD || page.type == TxtPage.PageType.TYPE_AD_ONLY)
                        && page.pageExtra != null) {
                    if (page.pageExtra.template instanceof NativeAdTemplate) {
                        // A native ad template first gets the ad for its show request from
                        // AdvertisementManager; when none is available it keeps the ad it had.
                        AdShowRequest request = ((NativeAdTemplate) page.pageExtra.template).getShowRequest();
                        FeedNativeAd nativeAd = AdvertisementManager.getInstance().getNativeAd(request);
                        if (nativeAd != null)
                            ((NativeAdTemplate) page.pageExtra.template).setNativeAd(nativeAd);
                    }
                    contentHeight = page.pageExtra.height;
                    // The ad's top edge comes from getAdY, and contentHeight is its height, giving
                    // the band that text lines must avoid.
                    y = getAdY(page);
                    page.pageExtra.template.draw(c, (int)y, horizontalPadding, horizontalPadding, width);
                }

                // Ad-only pages carry no text, so drawing ends after the ad.
                if (page.type == TxtPage.PageType.TYPE_AD_ONLY) return;

                // 设置起始的Y轴坐标
                float top = verticalPadding;
                int paragraphSize = paragraphSpacing;
                int textLineSize = textLineHeight;
                int titleSpacingSize = titleSpacing;
                // 逐行绘制章节标题
                for (int i = 0; i < page.lineOffset; ++i) {
                    String line = page.lines.get(i);
                    // 将标题居中显示
                    float pivotY = top - titlePaint.getFontMetrics().ascent;
                    // The first title line is pushed down by one extra title line height.
                    if (i == 0) pivotY += titleLineHeight;
                    // Centred on the full bitmap width, not on contentWidth.
                    int start = (int)(width - titlePaint.measureText(line)) / 2;
                    c.drawText(line, start, pivotY, titlePaint);
                    top = pivotY + titlePaint.getFontMetrics().descent;

                    if (i == page.lineOffset - 1) { // 标题最后一行，与正文隔开
                        top += titleLineHeight;
                    } else { // 标题行之间的间距
                        top += titleSpacingSize;
                    }
                }

                for (int i = page.lineOffset; i < page.lines.size(); ++i) {
                    String text = page.lines.get(i);
                    float pivotY = top - textPaint.getFontMetrics().ascent;
                    // 与广告区域重叠时，移到广告下方
                    if (textPaint.getFontMetrics().descent + pivotY > y
                            && textPaint.getFontMetrics().descent + pivotY < (y + contentHeight)) {
                        pivotY = y + contentHeight - textPaint.getFontMetrics().ascent;
                    }
                    c.drawText(text, horizontalPadding, pivotY, textPaint);
                    top = pivotY + textPaint.getFontMetrics().descent;
                    if (text.endsWith("\n")) { // 段落结尾，空出的距离大一些
                        top += textLineSize;
                    } else { // 段落内的行距
                        top += paragraphSize;
                    }
                }

                if (page.type == TxtPage.PageType.TYPE_REWARD || page.type == TxtPage.PageType.TYPE_CHAPTER_END_RECOMMEND) {
                    if (page.pageExtra != null && page.pageExtra.template != null) {
                        // Placed one text line height above where the next text line would start,
                        // plus the template's own offset.
                        int cy = (int)(top - textLineSize + page.pageExtra.template.getOffsetY());
                        page.pageExtra.template.draw(c, (int)cy, horizontalPadding, horizontalPadding, width);
                    }
                }
            } catch (Exception e) {
                // Drawing errors are not rethrown; the stack trace and page.trace are reported as
                // an error event, and the page keeps whatever was drawn before the failure.
                StackTraceElement[] elements = e.getStackTrace();
                if (elements != null) {
                    StringBuilder builder = new StringBuilder();
                    for (StackTraceElement s : elements) {
                        builder.append(s.toString()).append("\n");
                    }
                    String log = builder.toString();
                    QHStatAgent.a(App.getAppContext(), log + page.trace, "error");
                }
            }

        }
    }

    /**
     * Returns the vertical position of the ad's top edge. Example: height 1920 and an ad 600 high
     * give 1920 - 600 - verticalPadding for bottom placement and 660 for the default centred
     * placement.
     */
    private float getAdY(TxtPage page) {
        float textTop;

        if (page.type == TxtPage.PageType.TYPE_AD) {
            switch (page.pageExtra.template.getLocation()) {
                case LOCATION_TOP:
                    textTop = verticalPadding;
                    break;
                case LOCATION_BOTTOM:
                    textTop = height - page.pageExtra.height - verticalPadding;
                    break;
                default:
                    textTop = (height - page.pageExtra.height) / 2.0f;
            }
        } else {
            // Pages other than TYPE_AD, which here are the ad-only pages, are centred whatever
            // location the template reports.
            textTop = (height - page.pageExtra.height) / 2.0f;
        }

        return textTop;
    }

    public int getContentWidth() {
        // Width left for text after the left and right paddings; set by setSize.
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public int getTitleLineHeight() {
        return titleLineHeight;
    }

    public Paint getTitlePaint() {
        return titlePaint;
    }

    public int getTextLineHeight() {
        return textLineHeight;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public int getTitleSpacing() {
        return titleSpacing;
    }

    public int getParagraphSpacing() {
        return paragraphSpacing;
    }

    public int getTipTopMargin() {
        return tipTopMargin;
    }

    public int getTipBottomMargin() {
        return tipBottomMargin;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPageLoader(PageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    public PageLoader getPageLoader() {
        return pageLoader;
    }
}
