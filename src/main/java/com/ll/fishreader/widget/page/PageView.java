/*
 * Draws book pages and turns user input into page turns, chapter jumps and menu taps. A PageLoader
 * is built lazily on the first non-zero size from the values saved in ReadSettings, together with
 * a PageAnimation picked by the page mode; drawing, scrolling and touches are then passed to that
 * animation, and the animation calls back hasPrevPage/hasNextPage to move the loader. Until the
 * loader exists, most public methods return defaults, setters only persist their values, and
 * onDraw shows a loading message. The chapter list is kept in the view so that a loader created
 * later receives it. Chapter events from the EventBus trigger a redraw until the view is detached.
 */
package com.ll.fishreader.widget.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ll.fishreader.App;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.model.local.ReadSettings;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.widget.animation.CoverPageAnimation;
import com.ll.fishreader.widget.animation.NonePageAnimation;
import com.ll.fishreader.widget.animation.PageAnimation;
import com.ll.fishreader.widget.animation.ScrollPageAnimation;
import com.ll.fishreader.widget.animation.SimulationPageAnimation;
import com.ll.fishreader.widget.animation.SlidePageAnimation;
import com.ll.fishreader.widget.page.templates.event.ChapterEvent;
import com.ll.fishreader.widget.page.templates.view.PageStateRegistry;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

/**
 * Acts as the ReadStateListener that receives battery and time updates, and as the
 * PageTurnListener that page animations query to move between pages.
 */
public class PageView extends View implements ReadActivity.ReadStateListener, PageAnimation.PageTurnListener {
  private static final String logTag = "BookPageWidget";

  /**
   * isMenuVisible is checked on every ACTION_DOWN to enable or disable the rest of the gesture,
   * and onChapterChanged fires after every page-turn attempt, even a failed one.
   */
  public interface MenuCallback {
    void onCenterTap();                          //中间区域点击

    void onChapterChanged(int chapterIndex);  //章节改变

    void onPageChanged(int chapterIndex, int pageIndex);   //页码改变

    void onReadStateChanged();

    boolean isMenuVisible();

    void onStyleChanged();                   //样式改变
  }

  /**
   * Only handed to the PageLoader when it is created, so it must be set before the view gets its
   * first non-zero size.
   */
  public interface ChapterEndCallback {
    void onChapterEnd();
  }

  /**
   * Stays 0 until onSizeChanged; the animations, the loader and the center tap area are all sized
   * from these two fields.
   */
  private int viewWidth = 0; // 当前View的宽
  private int viewHeight = 0; // 当前View的高
  private int downX = 0; // 按下时的X值
  private int downY = 0;
  private boolean moved = false; // 是否移动了
  /**
   * Recomputed on each ACTION_DOWN as the inverse of menu visibility; while it is false, every
   * other action of that gesture is consumed without effect.
   */
  private boolean touchEnabled = true;
  /**
   * Built on the first tap from the size at that moment and then reused for later taps.
   */
  private RectF clickArea = null;

  private PageAnimation pageAnimation; //翻页动画
  private PageLoader pageLoader;

  private ReadSettings settings = ReadSettings.getInstance();
  /**
   * Counts only successful single-page turns made through hasPrevPage/hasNextPage; chapter jumps
   * do not add to it.
   */
  private long pageTurnedCount = 0L;

  /**
   * True between ACTION_DOWN and ACTION_UP/CANCEL; updateChapters checks it to decide whether to
   * defer an update.
   */
  private boolean touchDown = false;
  /**
   * The same list object is refilled in place once it exists, so the loader and any view from
   * getTxtChapters see later updates.
   */
  private List<TxtChapter> chapters; //页面中显示的章节
  /**
   * Holds at most one deferred chapter update, which runs and is cleared when the gesture ends.
   */
  private Runnable pendingRunnable;
  /**
   * Kept so that a loader created later starts from the last battery level received.
   */
  private int batteryLevel;

  private MenuCallback menuCallback; //中间区域点击回调
  private ChapterEndCallback chapterEndCallback;

  private Disposable disposable;

  /**
   * Set on ACTION_DOWN when the loader is already animating at the touched spot; while set, the
   * gesture's move and up events are not forwarded to the page animation.
   */
  boolean clickHandled = false;
  private String bookName;
  private String bookSource;

  /**
   * Read from settings at construction and applied to the loader once it is created.
   */
  private PageMode pageMode = settings.getPageMode();//模式

  public PageView(Context context) {
    this(context, null);
  }

  public PageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The paint and background color built here only draw the loading placeholder; in night mode the
   * PageStyle.NIGHT colors are used whatever style is saved.
   */
  public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    PageStyle pageStyle = settings.getPageStyle();
    boolean isNight = settings.isNightMode();
    int fontSize = settings.getFontSize();

    textPaint = new TextPaint();
    textPaint.setTextSize(fontSize);
    textPaint.setAntiAlias(true);

    if (isNight) {
      bgColor = ContextCompat.getColor(App.getAppContext(), PageStyle.NIGHT.getBgColor());
      textPaint.setColor(
          ContextCompat.getColor(App.getAppContext(), PageStyle.NIGHT.getFontColor()));
    } else {
      bgColor = ContextCompat.getColor(App.getAppContext(), pageStyle.getBgColor());
      textPaint.setColor(
          ContextCompat.getColor(App.getAppContext(), pageStyle.getFontColor()));
    }
    // The subscription lives until onDetachedFromWindow disposes it.
    disposable = EventBus.getInstance()
        .ofType(ChapterEvent.class)
        .subscribe(this::onChapterEvent);
  }

  /**
   * Only redraws; the matching signature lets the method reference serve as the subscriber, whose
   * accept may throw Exception.
   */
  private void onChapterEvent(ChapterEvent e) throws Exception {
    invalidate();
  }


  private String bookId;

  public void setBookId(String bookId) {
    this.bookId = bookId;
  }

  public String getBookId() {
    return bookId;
  }

  /**
   * The mode is persisted even without a loader, so initPageLoader applies it later.
   */
  private void applyPageMode(PageMode mode, boolean reload) {
    pageMode = mode;
    settings.setPageMode(pageMode);
    if (!hasPageLoader()) {
      return;
    }
    // The animation is rebuilt first because the scroll animation is tied to the loader and to the
    // current size.
    createAnimation();
    pageLoader.setPageMode(pageMode);
    if (reload) {
      // When no chapters are cached, the loader is reset and loads from scratch instead of
      // re-laying out chapters it does not have.
      if (chapters == null || chapters.size() == 0) {
        pageLoader.resetAndLoad();
        return;
      }
    }
    // When reload is false, as it is from initPageLoader, only the animation and the loader's mode
    // change, because start() follows.
    if (reload) {
      pageLoader.reloadChapters(true);
    }
  }

  public void setPageMode(PageMode pageMode) {
    applyPageMode(pageMode, true);
  }

  /** The animation of pageMode, built from the current viewWidth/viewHeight. */
  private void createAnimation() {
    // Cancels and releases the old animation before replacing it, so no two animations drive the
    // view at once.
    View view = this;
    if (pageAnimation != null) {
      pageAnimation.cancel();
      pageAnimation.release();
    }
    switch (pageMode) {
      case SIMULATION:
        pageAnimation = new SimulationPageAnimation(viewWidth, viewHeight, view,
            this);
        break;
      case COVER:
        pageAnimation = new CoverPageAnimation(viewWidth, viewHeight, view, this);
        break;
      case SLIDE:
        pageAnimation = new SlidePageAnimation(viewWidth, viewHeight, view, this);
        break;
      case NONE:
        pageAnimation = new NonePageAnimation(viewWidth, viewHeight, view, this);
        break;
      // The scroll animation needs the loader for its vertical padding and page source, so this
      // branch runs only once pageLoader exists, which both callers ensure.
      case SCROLL:
        pageAnimation = new ScrollPageAnimation(viewWidth, viewHeight,
            0, pageLoader.getVerticalPadding(), this, this);
        ((ScrollPageAnimation) pageAnimation).setPageLoader(pageLoader);
        break;
      // Unreachable for the current enum values; it falls back to the simulation animation.
      default:
        pageAnimation = new SimulationPageAnimation(viewWidth, viewHeight, view,
            this);
    }
  }


  /**
   * Returns null until an animation has been created.
   */
  public PageAnimation.PageBitmapProvider getContentBitmap() {
    if (pageAnimation == null) {
      return null;
    }
    return pageAnimation.getContentBitmap();
  }

  public PageAnimation.PageBitmapProvider getBackgroundBitmap() {
    if (pageAnimation == null) {
      return null;
    }
    return pageAnimation.getBackgroundBitmap();
  }

  /**
   * Returns true whenever a loader exists, even if turnPage then finds no previous page or no menu
   * callback and does nothing.
   */
  public boolean prePage() {
    if (!hasPageLoader()) {
      return false;
    }
    PageStateRegistry.getInstance().setState(0);
    turnPage(PageAnimation.Direction.PRE);
    return true;
  }

  public boolean nextPage() {
    if (!hasPageLoader()) {
      return false;
    }
    PageStateRegistry.getInstance().setState(0);
    turnPage(PageAnimation.Direction.NEXT);
    return true;
  }

  /**
   * Imitates a touch-driven turn. In the flip modes, hasNextPage/hasPrevPage is called here and
   * already moves the loader; the animation then plays from an edge at the bottom of the view. In
   * scroll mode the content is scrolled directly by about one view height.
   */
  private void turnPage(PageAnimation.Direction direction) {

    // Without a menu callback no turn happens, including programmatic ones.
    if (menuCallback == null) {
      return;
    }

    cancelAnimation();

    int endY;
    int startX;
    int startY;
    PageAnimation.Direction realDirection = direction;
    if (direction == PageAnimation.Direction.NEXT) {
      // NEXT starts at the right edge and PRE at the left edge; both use the bottom edge, with the
      // touch point equal to the start point.
      startX = viewWidth;
      startY = viewHeight;
      if (pageAnimation instanceof ScrollPageAnimation) {
        startX = viewWidth / 2;
        startY = viewHeight;
        endY = 0;
        realDirection = PageAnimation.Direction.DOWN;
      } else {
        // This call has side effects: it advances the loader, fires onChapterChanged and may add
        // to pageTurnedCount, so it must run only once per turn.
        if (hasNextPage()) {
          endY = startY;
        } else {
          return;
        }
      }
    } else {
      startX = 0;
      startY = viewHeight;
      if (pageAnimation instanceof ScrollPageAnimation) {
        startX = viewWidth / 2;
        startY = 0;
        endY = viewHeight;
        realDirection = PageAnimation.Direction.UP;
      } else {
        if (hasPrevPage()) {
          endY = startY;
        } else {
          return;
        }
      }
    }
    if (pageAnimation instanceof ScrollPageAnimation) {
      // For example, with viewHeight 1920 and dp2px(28) = 84, a DOWN scroll uses dy = 0 - 1920 +
      // 168 = -1752 and an UP scroll uses 1920 - 0 - 168 = 1752, that is, the view height minus
      // twice dp(28).
      int dy = DensityUtils.dp2px(28.0F) * 2;
      if (realDirection == PageAnimation.Direction.DOWN) {
        dy = endY - startY + dy;
      } else {
        dy = endY - startY - dy;
      }
      ((ScrollPageAnimation) pageAnimation).scrollBy(dy);
      postInvalidate();
    } else {
      pageAnimation.setStartPoint(startX, startY);
      pageAnimation.setTouchPoint(startX, endY);
      pageAnimation.setDirection(realDirection);
      pageAnimation.startAnimation();
      this.postInvalidate();
    }

  }

  /*******************************Draw*********************************/

  @Override
  protected void onDraw(Canvas canvas) {
    // Whenever the loader exists, pageAnimation does too, because initPageLoader builds it through
    // applyPageMode before returning.
    if (hasPageLoader()) {
      pageAnimation.draw(canvas);
    } else {
      canvas.drawColor(bgColor);
      String text = "正在拼命加载中...";
      Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
      // FontMetrics.top is negative, so textHeight is negative. For example, top = -40 and bottom
      // = 10 give -50, and with viewHeight 1920 the baseline lands at y = 985.
      float textHeight = fontMetrics.top - fontMetrics.bottom;
      float textWidth = textPaint.measureText(text);
      float pivotX = (viewWidth - textWidth) / 2;
      float pivotY = (viewHeight - textHeight) / 2;
      canvas.drawText(text, pivotX, pivotY, textPaint);
    }
  }

  /*****************************************event********************************************/

  private static class TouchPoint {

    /**
     * Vertical offset of the touched page span, passed to the loader's touch dispatch; both
     * defaults apply outside scroll mode.
     */
    float offset = 0;

    boolean onCurrentPage = true;
  }

  private Paint textPaint;
  private int bgColor;

  /**
   * Only matters in scroll mode. It checks whether y falls within the current page span, starting
   * at startY and ending at viewHeight + startY - 2 × padding, or within the span starting at
   * endY; the offset is that span's start minus the padding. For example, startY = -300, padding
   * 40, viewHeight 1920 and y = 500 give offset -340 on the current page. A y outside both spans
   * keeps offset 0 on the current page.
   */
  private TouchPoint getTouchPoint(MotionEvent event) {
    TouchPoint point = new TouchPoint();
    if (pageAnimation instanceof ScrollPageAnimation) {
      float y = event.getY();//虚拟头部，虚拟底部在内部段落滚动页面
      int startY = ((ScrollPageAnimation) pageAnimation).getStartY();
      int endY = ((ScrollPageAnimation) pageAnimation).getEndY();
      if (y >= startY && y <= viewHeight + startY - pageLoader.getVerticalPadding() * 2) {
        int offset = startY - pageLoader.getVerticalPadding();
        point.offset = offset;
      } else if (y >= endY && y <= viewHeight + endY - pageLoader.getVerticalPadding() * 2) {
        int offset = endY - pageLoader.getVerticalPadding();
        point.offset = offset;
        point.onCurrentPage = false;
      }
    }
    return point;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every event is consumed, even before loading, so nothing behind the page receives touches.
    if (!hasPageLoader()) {
      return true;
    }

    // ACTION_DOWN always gets through, so each new gesture can re-enable touch once the menu has
    // closed.
    if (!touchEnabled && event.getAction() != MotionEvent.ACTION_DOWN) {
      return true;
    }
    int x = (int) event.getX();
    int y = (int) event.getY();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        super.onTouchEvent(event);
        touchDown = true;
        downX = x;
        downY = y;
        moved = false;
        clickHandled = false;
        // A gesture that starts while the menu is visible is ignored after its down event.
        touchEnabled = !menuCallback.isMenuVisible();
        TouchPoint touchPoint = getTouchPoint(event);
        if (pageLoader != null && pageLoader.isAnimating(touchPoint.onCurrentPage)) {
          clickHandled = true;
        }
        if (!clickHandled) {
          pageAnimation.onTouch(event);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        super.onTouchEvent(event);
        // 判断是否大于最小滑动值。
        int slop =
            ViewConfiguration.get(getContext())
                .getScaledTouchSlop();

        // Once the finger passes the touch slop, moved stays true for the rest of the gesture, so
        // small jitters after that still count as drag.
        if (!moved) {
          moved = Math.abs(downX - event.getX()) > slop || Math.abs(downY - event.getY()) > slop;
        }

        if (moved) {
          if (!clickHandled) {
            pageAnimation.onTouch(event);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        touchDown = false;
        // A chapter update deferred during the touch is applied before the up event is
        // interpreted.
        if (pendingRunnable != null) {
          pendingRunnable.run();
          pendingRunnable = null;
        }
        // A drag hands the up event to the animation to finish the turn. A tap goes first to the
        // loader, then to the center area for the menu, and only then to the animation.
        if (moved && !clickHandled) {
          pageAnimation.onTouch(event);
        } else {
          TouchPoint point = getTouchPoint(event);
          if (pageLoader != null && pageLoader
              .dispatchTouch(getContext(), this, event, point.offset, point.onCurrentPage)) {
            return true;
          }
          // 判断是否点击了中间
          if (clickArea == null) {
            // Covers the middle fifth-to-four-fifths horizontally and the middle third vertically;
            // for example, 1080 × 1920 gives (216, 640)–(864, 1280).
            clickArea = new RectF(viewWidth / 5, viewHeight / 3, viewWidth * 4 / 5,
                viewHeight * 2 / 3);
          }
          if (clickArea.contains(x, y)) {
            if (menuCallback != null) {
              menuCallback.onCenterTap();
            }
            return true;
          }

          pageAnimation.onTouch(event);
        }
        break;
      // A cancelled gesture only flushes the pending update; the animation is not told about it.
      case MotionEvent.ACTION_CANCEL:
        touchDown = false;
        if (pendingRunnable != null) {
          pendingRunnable.run();
          pendingRunnable = null;
        }
        break;
    }

    return true;
  }

  /************************ICallback************************/
  @Override
  public boolean hasPrevPage() {
    // Called by the page animation and by turnPage. It actually moves the loader back and reports
    // the chapter index even when there is no previous page.
    if (!hasPageLoader()) {
      return false;
    }
    boolean hasPrev = pageLoader.prevPage();
    if (menuCallback != null) {
      menuCallback.onChapterChanged(pageLoader.getCurrentChapterIndex());
    }
    if (hasPrev) {
      pageTurnedCount += 1;
    }
    return hasPrev;
  }

  @Override
  public boolean hasNextPage() {
    // Mirror of hasPrevPage: the loader moves forward, the chapter index is always reported, and
    // the counter grows only on success.
    if (!hasPageLoader()) {
      return false;
    }
    boolean hasNext = pageLoader.nextPage();
    if (menuCallback != null) {
      menuCallback.onChapterChanged(pageLoader.getCurrentChapterIndex());
    }
    if (hasNext) {
      pageTurnedCount += 1;
    }
    return hasNext;
  }

  /**
   * 直接打开
   *
   * @param chapterIndex 跳转的指定目录
   */
  public void jumpToChapter(int chapterIndex) {
    // Every content-changing method below stops any running scroll first, so a scroll in progress
    // does not continue over the new content.
    if (!hasPageLoader()) {
      return;
    }
    if (pageAnimation instanceof ScrollPageAnimation) {
      ((ScrollPageAnimation) pageAnimation).stopScroll();
    }
    pageLoader.jumpToChapter(chapterIndex);
    if (menuCallback != null) {
      menuCallback.onChapterChanged(pageLoader.getCurrentChapterIndex());
    }
  }

  /**
   * 页内跳转
   */
  public void setReadProgress(int page) {
    if (!hasPageLoader()) {
      return;
    }
    if (pageAnimation instanceof ScrollPageAnimation) {
      ((ScrollPageAnimation) pageAnimation).stopScroll();
    }
    pageLoader.jumpToPage(page);
  }

  /**
   * 上一章跳转
   *
   * @return 是否允许跳转
   */
  public boolean jumpPrevChapter() {
    if (!hasPageLoader()) {
      return false;
    }
    if (pageAnimation instanceof ScrollPageAnimation) {
      ((ScrollPageAnimation) pageAnimation).stopScroll();
    }
    // Unlike hasPrevPage, the chapter callback fires only when the jump succeeded.
    boolean hasPrev = pageLoader.prevChapter();
    if (hasPrev && menuCallback != null) {
      menuCallback.onChapterChanged(pageLoader.getCurrentChapterIndex());
    }
    return hasPrev;
  }

  /**
   * 下一章跳转
   *
   * @return 是否允许跳转
   */
  public boolean jumpNextChapter() {
    if (!hasPageLoader()) {
      return false;
    }
    if (pageAnimation instanceof ScrollPageAnimation) {
      ((ScrollPageAnimation) pageAnimation).stopScroll();
    }

    boolean hasNext = pageLoader.nextChapter();
    if (hasNext && menuCallback != null) {
      menuCallback.onChapterChanged(pageLoader.getCurrentChapterIndex());
    }
    return hasNext;
  }

  @Nullable
  public List<TxtChapter> getTxtChapters() {
    // The read-only view stays backed by the shared list, so it reflects later in-place refills.
    return chapters != null ? Collections.unmodifiableList(chapters) : null;
  }

  /**
   * 获取当前的章节
   */
  public int getCurChapterIndex() {
    if (!hasPageLoader()) {
      return 0;
    }
    return pageLoader.getCurrentChapterIndex();
  }

  /**
   * 获取章节总数
   */
  public int getCurChapterTotal() {
    // Counts the cached chapter list, not the loader's chapters.
    if (!hasPageLoader()) {
      return 0;
    }
    if (chapters == null) {
      return 0;
    }
    return chapters.size();
  }

  /**
   * 获取当前的章节标题
   */
  public String getCurChapterTitle() {
    if (!hasPageLoader()) {
      return "";
    }
    return pageLoader.getChapterTitle();
  }

  /**
   * 获取指定章节的标题
   */
  public String getChapterTitleAt(int index) {
    if (!hasPageLoader()) {
      return "";
    }
    if (chapters == null || chapters.size() <= 0) {
      return "";
    }
    // An out-of-range index gives an empty title; for example, index 5 in a list of 5 chapters
    // returns "".
    return chapters.size() > index && index >= 0 ? chapters.get(index).getTitle() : "";
  }

  /**
   * 获取当前章节的来源
   */
  public String getCurChapterBookSource() {
    if (!hasPageLoader()) {
      return "";
    }
    return pageLoader.getChapterSource();
  }

  /**
   * 刷新当前页面
   */
  public void refreshPage() {
    if (!hasPageLoader()) {
      return;
    }
    if (pageAnimation instanceof ScrollPageAnimation) {
      ((ScrollPageAnimation) pageAnimation).stopScroll();
    }
    pageLoader.reloadChapters(false);
  }

  /**
   * 保存阅读记录。
   */
  public void saveProgress(CollBookBean collBook, boolean needSync) {
    if (!hasPageLoader()) {
      return;
    }
    pageLoader.saveProgress(collBook, needSync);
  }

  /**
   * 设置晚上主题
   */
  public void setNightMode(boolean night) {
    // Persisted before the loader check, so a loader created later reads the new mode from
    // settings.
    settings.setNightMode(night);
    if (!hasPageLoader()) {
      return;
    }
    if (pageAnimation instanceof ScrollPageAnimation) {
      ((ScrollPageAnimation) pageAnimation).stopScroll();
    }
    pageLoader.setNightMode(night);

  }

  public void setPageStyle(PageStyle pageStyle) {
    // The style is persisted and the menu is notified even when no loader exists yet.
    settings.setPageStyle(pageStyle);
    if (menuCallback != null) {
      menuCallback.onStyleChanged();
    }
    if (!hasPageLoader()) {
      return;
    }
    if (pageAnimation instanceof ScrollPageAnimation) {
      ((ScrollPageAnimation) pageAnimation).stopScroll();
    }
    pageLoader.setPageStyle(pageStyle);
  }

  /**
   * 改变字体大小
   */
  public boolean changeFontSize(int fontSize) {
    if (!hasPageLoader()) {
      return false;
    }
    if (pageAnimation instanceof ScrollPageAnimation) {
      ((ScrollPageAnimation) pageAnimation).stopScroll();
    }
    // The size is persisted only if the loader accepts it; without a loader nothing is saved,
    // unlike night mode and page style.
    if (pageLoader.changeTextSize(fontSize)) {
      settings.setFontSize(fontSize);
      return true;
    }
    return false;
  }

  /************************ReadListener************************/
  @Override
  public void onAnimationEnd() {
    // Lets the loader restore its page state when an animation finishes.
    if (!hasPageLoader()) {
      return;
    }
    pageLoader.restoreLastPage();
  }

  @Override
  public void computeScroll() {
    // Drives the animation's scroller on each frame that the framework requests.
    if (hasPageLoader()) {
      pageAnimation.computeScroll();
    }
    super.computeScroll();
  }


  public void cancelAnimation() {
    // Assumes an animation exists; turnPage calls this only after its loader-based callers have
    // checked.
    pageAnimation.cancel();
  }

  public boolean isAnimating() {
    return pageAnimation != null && pageAnimation.isRunning();
  }

  /************************************/

  public void setMenuCallback(MenuCallback menuCallback) {
    this.menuCallback = menuCallback;
  }

  public void setChapterEndCallBack(ChapterEndCallback callBack) {
    this.chapterEndCallback = callBack;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Disposes the bus subscription, then releases and clears the loader and animation, so
    // hasPageLoader is false afterwards and onDraw falls back to the loading text.
    disposable.dispose();
    if (hasPageLoader()) {
      pageAnimation.cancel();
      pageAnimation.release();
      pageLoader.releaseResources();
      pageLoader = null;
      pageAnimation = null;
    }
  }

  /************************************PageLoaderListener***************************************/

  private boolean initPageLoader() {
    int width = viewWidth;
    int height = viewHeight;
    // Created only once, and only with a non-zero size. batteryLevel and both callbacks are
    // captured now; later setters do not pass new values on to this loader.
    if (pageLoader == null && width != 0 && height != 0) {
      PageStyle pageStyle = settings.getPageStyle();
      boolean isNight = settings.isNightMode();
      int fontSize = settings.getFontSize();
      pageLoader = new PageLoader(bookId, this, width, height, pageStyle, isNight,
          fontSize, batteryLevel, menuCallback, chapterEndCallback);

      // Called with reload false: it builds the animation, which the scroll mode needs the loader
      // for, and sets the loader's mode without reloading, since start() follows.
      applyPageMode(pageMode, false);
      pageLoader.start();
      // Returns true only on the call that created the loader; onSizeChanged relies on this to
      // tell the first layout from later ones.
      return true;
    }
    return false;
  }


  private boolean hasPageLoader() {
    return pageLoader != null;
  }


  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // The first non-zero size creates the loader; later sizes re-lay out the pages.
    viewWidth = w;
    viewHeight = h;
    if (!initPageLoader()) {
      // Animations are built with a fixed width and height, so each later non-zero resize rebuilds
      // the animation and re-lays out the loader.
      if (hasPageLoader() && w != 0 && h != 0) {
        createAnimation();
        pageLoader.updateLayout(w, h, pageMode);
      }
    } else {
      // Pushes chapters that arrived before the size was known.
      if (chapters != null && chapters.size() > 0) {
        pageLoader.setChapters(chapters, bookName, bookSource);
      }
    }

  }

  /**
   * During a touch the update is deferred to ACTION_UP or ACTION_CANCEL, and only the latest
   * pending update is kept. An existing list is refilled in place, while the first call keeps the
   * caller's list itself.
   */
  public void updateChapters(List<TxtChapter> newChapters,
      final String bookName,
      @Nullable String bookSource) {
    this.bookName = bookName;
    this.bookSource = bookSource;
    // bookName and bookSource are stored immediately even when the chapter update itself is
    // deferred.
    if (!touchDown) {
      if (chapters != null) {
        chapters.clear();
        chapters.addAll(newChapters);
      } else {
        this.chapters = newChapters;
      }
      // Without a loader, the chapters stay cached until onSizeChanged creates one and pushes
      // them.
      if (pageLoader != null) {
        pageLoader.setChapters(chapters, bookName, bookSource);
      }
    } else {
      // A later call during the same touch replaces this runnable, so an earlier deferred update
      // is dropped.
      pendingRunnable = new Runnable() {
        @Override
        public void run() {
          if (chapters != null) {
            chapters.clear();
            chapters.addAll(newChapters);
          } else {
            chapters = newChapters;
          }
          if (pageLoader != null) {
            pageLoader.setChapters(chapters, bookName, bookSource);
          }
        }
      };
    }
  }

  @Override
  public void onBatteryChanged(int level) {
    // Stored so that a loader created later starts from this level.
    batteryLevel = level;
    if (!hasPageLoader()) {
      return;
    }
    // Forwards the level so that the loader can redraw its battery display.
    pageLoader.updateBattery(level);
  }

  @Override
  public void onTimeChanged() {
    if (!hasPageLoader()) {
      return;
    }
    // Redraws through the loader so that the displayed time is current.
    pageLoader.refreshPage();
  }

  public long getPageTurned() {
    return pageTurnedCount;
  }

  /**
   * These public methods are plain aliases that forward to the listener and navigation methods
   * above with the same arguments.
   */
  public void updateBattery(int level) {
    onBatteryChanged(level);
  }

  public void updateTime() {
    onTimeChanged();
  }

  public void skipToChapter(int chapterIndex) {
    jumpToChapter(chapterIndex);
  }

  public String getProgressTitle(int index) {
    return getChapterTitleAt(index);
  }

  public boolean skipPreChapter() {
    return jumpPrevChapter();
  }

  public boolean skipNextChapter() {
    return jumpNextChapter();
  }

  public boolean skipToPrePage() {
    return prePage();
  }

  public boolean skipToNextPage() {
    return nextPage();
  }
}
