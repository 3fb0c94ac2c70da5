/*
 * Wires the reading screen's layout views into the fields of a ReadActivity and routes their
 * clicks to the activity's handler methods, then undoes all of it on request. The constructor
 * looks up each view by resource id under a root view, casts it to the field's type and stores it
 * on the activity. For the clickable views it also keeps its own reference and installs a
 * debouncing click listener that calls one activity method. unbind() nulls the activity fields,
 * detaches every listener and drops the activity reference, so it is valid once per binding.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.ll.fishreader.widget.CirclePercentView;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.paofureader.R;

/**
 * One instance serves one activity; create it after the activity's content view is set, and call
 * unbind() once when the views are no longer needed.
 */
public class ReadActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields this binding fills; set to null by unbind(), and unbind() checks it to
     * tell whether the bindings were already cleared.
     */
    private ReadActivity boundActivity;
    /**
     * Each of these View fields holds a clickable view only so that unbind() can remove its
     * listener; the activity's own typed field is nulled separately.
     */
    private View storytellingView;
    private View briefView;
    private View topAdFreeView;
    private View reportErrorView;
    private View preChapterView;
    private View nextChapterView;
    private View categoryView;
    private View nightModeView;
    private View settingView;
    private View shuquanView;
    private View orderTextView;
    private View orderIconView;
    private View backView;
    private View cacheView;
    private View moreView;
    private View addBookShelfView;

    /**
     * Uses the window's decor view as the search root, so every id must be present in the
     * activity's inflated content by the time this runs.
     */
    @UiThread
    public ReadActivity_ViewBinding(ReadActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    /**
     * Runs on the UI thread because it touches views and sets listeners; every lookup is required,
     * so one missing id or wrong view type aborts the whole binding midway.
     */
    @UiThread
    public ReadActivity_ViewBinding(final ReadActivity activity, View view) {
        boundActivity = activity;
        // findRequiredViewAsType searches the subtree under view for the id and casts the result;
        // the quoted text is only used in the error message if the lookup or cast fails.
        activity.mDlSlide = Utils.findRequiredViewAsType(view, R.id.read_dl_slide, "field 'mDlSlide'", DrawerLayout.class);
        activity.mLottieAnimationView = Utils.findRequiredViewAsType(view, R.id.read_add_coin, "field 'mLottieAnimationView'", LottieAnimationView.class);
        activity.mAblTopMenu = Utils.findRequiredViewAsType(view, R.id.read_abl_top_menu, "field 'mAblTopMenu'", AppBarLayout.class);
        // Clickable views use a two-step lookup: find the view untyped first, because the listener
        // needs a plain View, then cast it separately for the activity field; the description
        // names both the field and the handler so a failure says which binding broke.
        View _tvStorytelling = Utils.findRequiredView(view, R.id.read_tv_storytelling, "field 'mTvStorytelling' and method 'onStorytellingClick'");
        activity.mTvStorytelling = Utils.castView(_tvStorytelling, R.id.read_tv_storytelling, "field 'mTvStorytelling'", TextView.class);
        // Stored before the listener is set so unbind() can later reach this exact view even after
        // the activity field is cleared.
        storytellingView = _tvStorytelling;
        // The debouncing listener runs doClick for a first tap and drops further taps until the
        // main thread has processed it, so a quick double tap opens a screen or runs a handler
        // only once.
        _tvStorytelling.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onStorytellingClick(v);
            }
        });
        View _tvBrief = Utils.findRequiredView(view, R.id.read_tv_brief, "field 'mTvBrief' and method 'onBriefClick'");
        activity.mTvBrief = Utils.castView(_tvBrief, R.id.read_tv_brief, "field 'mTvBrief'", TextView.class);
        briefView = _tvBrief;
        _tvBrief.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onBriefClick(v);
            }
        });
        // The lookup description names onNoAdClick, which takes no View argument, so the click is
        // forwarded without the tapped view.
        View _tvTopAdFree = Utils.findRequiredView(view, R.id.read_tv_top_adfree, "field 'mTvTopAdFree' and method 'onNoAdClick'");
        activity.mTvTopAdFree = Utils.castView(_tvTopAdFree, R.id.read_tv_top_adfree, "field 'mTvTopAdFree'", TextView.class);
        topAdFreeView = _tvTopAdFree;
        _tvTopAdFree.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onNoAdClick();
            }
        });
        // Same find, cast, store and listen sequence as the views above; the handler receives the
        // clicked view.
        View _tvReportError = Utils.findRequiredView(view, R.id.read_tv_reoprterror, "field 'mTvReportError' and method 'onReportErrorClick'");
        activity.mTvReportError = Utils.castView(_tvReportError, R.id.read_tv_reoprterror, "field 'mTvReportError'", TextView.class);
        reportErrorView = _tvReportError;
        _tvReportError.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onReportErrorClick(v);
            }
        });
        // Plain views without click handlers need only the typed lookup and keep no extra
        // reference here, since they have no listener to remove.
        activity.mPvPage = Utils.findRequiredViewAsType(view, R.id.read_pv_page, "field 'mPvPage'", PageView.class);
        activity.mTvPageTip = Utils.findRequiredViewAsType(view, R.id.read_tv_page_tip, "field 'mTvPageTip'", TextView.class);
        activity.mLlBottomMenu = Utils.findRequiredViewAsType(view, R.id.read_ll_bottom_menu, "field 'mLlBottomMenu'", LinearLayout.class);
        // Despite the field name, this view must be an ImageView in the layout, or the cast below
        // fails.
        View _tvPreChapter = Utils.findRequiredView(view, R.id.read_tv_pre_chapter, "field 'mTvPreChapter' and method 'onPreChapterClick'");
        activity.mTvPreChapter = Utils.castView(_tvPreChapter, R.id.read_tv_pre_chapter, "field 'mTvPreChapter'", ImageView.class);
        preChapterView = _tvPreChapter;
        _tvPreChapter.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onPreChapterClick(v);
            }
        });
        // The seek bar gets no listener here; any progress handling must be attached by the
        // activity itself.
        activity.mSbChapterProgress = Utils.findRequiredViewAsType(view, R.id.read_sb_chapter_progress, "field 'mSbChapterProgress'", SeekBar.class);
        // Must also be an ImageView in the layout; taps go to onNextChapterClick with the tapped
        // view.
        View _tvNextChapter = Utils.findRequiredView(view, R.id.read_tv_next_chapter, "field 'mTvNextChapter' and method 'onNextChapterClick'");
        activity.mTvNextChapter = Utils.castView(_tvNextChapter, R.id.read_tv_next_chapter, "field 'mTvNextChapter'", ImageView.class);
        nextChapterView = _tvNextChapter;
        _tvNextChapter.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onNextChapterClick(v);
            }
        });
        View _tvCategory = Utils.findRequiredView(view, R.id.read_tv_category, "field 'mTvCategory' and method 'onCategoryClick'");
        activity.mTvCategory = Utils.castView(_tvCategory, R.id.read_tv_category, "field 'mTvCategory'", TextView.class);
        categoryView = _tvCategory;
        _tvCategory.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onCategoryClick(v);
            }
        });
        View _tvNightMode = Utils.findRequiredView(view, R.id.read_tv_night_mode, "field 'mTvNightMode' and method 'onNightModeClick'");
        activity.mTvNightMode = Utils.castView(_tvNightMode, R.id.read_tv_night_mode, "field 'mTvNightMode'", TextView.class);
        nightModeView = _tvNightMode;
        _tvNightMode.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onNightModeClick(v);
            }
        });
        View _tvSetting = Utils.findRequiredView(view, R.id.read_tv_setting, "field 'mTvSetting' and method 'onSettingClick'");
        activity.mTvSetting = Utils.castView(_tvSetting, R.id.read_tv_setting, "field 'mTvSetting'", TextView.class);
        settingView = _tvSetting;
        _tvSetting.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onSettingClick(v);
            }
        });
        // Bound like the other bottom-menu text views: a TextView whose clicks call onShuquanClick
        // with the view.
        View _tvShuquan = Utils.findRequiredView(view, R.id.read_tv_shuquan, "field 'mTvShuquan' and method 'onShuquanClick'");
        activity.mTvShuquan = Utils.castView(_tvShuquan, R.id.read_tv_shuquan, "field 'mTvShuquan'", TextView.class);
        shuquanView = _tvShuquan;
        _tvShuquan.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onShuquanClick(v);
            }
        });
        // The template container and cover layout are bound as plain typed views with no click
        // routing.
        activity.mTemplateViewContainer = Utils.findRequiredViewAsType(view, R.id.read_template_view_container, "field 'mTemplateViewContainer'", TemplateViewContainer.class);
        activity.mCoverLayout = Utils.findRequiredViewAsType(view, R.id.read_cover_layout, "field 'mCoverLayout'", FrameLayout.class);
        // The chapter-order text and the chapter-order icon below both call the same no-argument
        // onOrderChange, so a tap on either toggles the order the same way; each keeps its own
        // listener and stored reference.
        View _tvOrder = Utils.findRequiredView(view, R.id.read_tv_chapters_order, "field 'mTvOrder' and method 'onOrderChange'");
        activity.mTvOrder = Utils.castView(_tvOrder, R.id.read_tv_chapters_order, "field 'mTvOrder'", TextView.class);
        orderTextView = _tvOrder;
        _tvOrder.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onOrderChange();
            }
        });
        // Separate lookup for the icon; if only one of the two order views exists in the layout,
        // binding fails at whichever is missing.
        View _ivOrder = Utils.findRequiredView(view, R.id.read_iv_chapters_order, "field 'mIvOrder' and method 'onOrderChange'");
        activity.mIvOrder = Utils.castView(_ivOrder, R.id.read_iv_chapters_order, "field 'mIvOrder'", ImageView.class);
        orderIconView = _ivOrder;
        _ivOrder.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onOrderChange();
            }
        });
        // The chapter list RecyclerView is bound here; its adapter and layout manager are left to
        // the activity.
        activity.mRvCategory = Utils.findRequiredViewAsType(view, R.id.read_rv_category, "field 'mRvCategory'", RecyclerView.class);
        // The ViewStub is bound uninflated; once the activity inflates it, the stub is replaced in
        // the hierarchy and this field still points at the detached stub.
        activity.mReadGuideViewStub = Utils.findRequiredViewAsType(view, R.id.read_guide_viewStub, "field 'mReadGuideViewStub'", ViewStub.class);
        // Back control must be an AppCompatImageView; its handler takes no arguments.
        View _backView = Utils.findRequiredView(view, R.id.read_back, "field 'mReadBack' and method 'onBackClick'");
        activity.mReadBack = Utils.castView(_backView, R.id.read_back, "field 'mReadBack'", AppCompatImageView.class);
        backView = _backView;
        _backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onBackClick();
            }
        });
        // The toolbar, chapter title and slide container are bound without listeners.
        activity.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        activity.mReadTvChapters = Utils.findRequiredViewAsType(view, R.id.read_tv_chapters, "field 'mReadTvChapters'", AppCompatTextView.class);
        activity.mReadTvSlide = Utils.findRequiredViewAsType(view, R.id.read_tv_slide, "field 'mReadTvSlide'", ConstraintLayout.class);
        // A whole LinearLayout acts as the cache button, so taps anywhere inside it that are not
        // consumed by a child call onCacheClick.
        View _liCache = Utils.findRequiredView(view, R.id.read_li_cache, "field 'mReadLiCache' and method 'onCacheClick'");
        activity.mReadLiCache = Utils.castView(_liCache, R.id.read_li_cache, "field 'mReadLiCache'", LinearLayout.class);
        cacheView = _liCache;
        _liCache.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onCacheClick();
            }
        });
        // More button is an AppCompatTextView; its handler takes no arguments.
        View _tvMore = Utils.findRequiredView(view, R.id.read_tv_more, "field 'mReadTvMore' and method 'onMoreClick'");
        activity.mReadTvMore = Utils.castView(_tvMore, R.id.read_tv_more, "field 'mReadTvMore'", AppCompatTextView.class);
        moreView = _tvMore;
        _tvMore.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onMoreClick();
            }
        });
        // These cache widgets (progress circle, image, label) and the menu layout are display-only
        // from this binding's point of view.
        activity.mReadMoreLl = Utils.findRequiredViewAsType(view, R.id.read_more_ll, "field 'mReadMoreLl'", LinearLayout.class);
        activity.mReadTvCacheCircleView = Utils.findRequiredViewAsType(view, R.id.read_tv_cache_circle_view, "field 'mReadTvCacheCircleView'", CirclePercentView.class);
        activity.mReadTvCacheImage = Utils.findRequiredViewAsType(view, R.id.read_tv_cache_image, "field 'mReadTvCacheImage'", AppCompatImageView.class);
        activity.mReadTvCacheTv = Utils.findRequiredViewAsType(view, R.id.read_tv_cache_tv, "field 'mReadTvCacheTv'", AppCompatTextView.class);
        activity.mReadMenuLi = Utils.findRequiredViewAsType(view, R.id.read_menu_li, "field 'mReadMenuLi'", LinearLayout.class);
        // Add-to-bookshelf is a TextView whose click calls onAddBookShelfClick with no arguments.
        View _addBookShelfTv = Utils.findRequiredView(view, R.id.read_add_bookshelf_tv, "field 'mReadAddBookShelfTv' and method 'onAddBookShelfClick'");
        activity.mReadAddBookShelfTv = Utils.castView(_addBookShelfTv, R.id.read_add_bookshelf_tv, "field 'mReadAddBookShelfTv'", TextView.class);
        addBookShelfView = _addBookShelfTv;
        _addBookShelfTv.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onAddBookShelfClick();
            }
        });
        // A second ViewStub, bound without inflating, like the guide stub above.
        activity.mNewUserGiftView = Utils.findRequiredViewAsType(view, R.id.view_stub_new_user_gift_mission, "field 'mNewUserGiftView'", ViewStub.class);
    }

    /**
     * Subclasses that override this must call super, or the fields and listeners cleared here stay
     * in place.
     */
    @Override
    @CallSuper
    public void unbind() {
        ReadActivity activity = boundActivity;
        // A second call finds boundActivity already null and throws instead of repeating the
        // cleanup on nulled views.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared first so the binding counts as released before the fields are reset.
            boundActivity = null;
            // Nulling every bound field lets the views be collected even if the activity object
            // lives on; code in the activity that reads these fields afterwards sees null.
            activity.mDlSlide = null;
            activity.mLottieAnimationView = null;
            activity.mAblTopMenu = null;
            activity.mTvStorytelling = null;
            activity.mTvBrief = null;
            activity.mTvTopAdFree = null;
            activity.mTvReportError = null;
            activity.mPvPage = null;
            activity.mTvPageTip = null;
            activity.mLlBottomMenu = null;
            activity.mTvPreChapter = null;
            activity.mSbChapterProgress = null;
            activity.mTvNextChapter = null;
            activity.mTvCategory = null;
            activity.mTvNightMode = null;
            activity.mTvSetting = null;
            activity.mTvShuquan = null;
            activity.mTemplateViewContainer = null;
            activity.mCoverLayout = null;
            activity.mTvOrder = null;
            activity.mIvOrder = null;
            activity.mRvCategory = null;
            activity.mReadGuideViewStub = null;
            activity.mReadBack = null;
            activity.mToolbar = null;
            activity.mReadTvChapters = null;
            activity.mReadTvSlide = null;
            activity.mReadLiCache = null;
            activity.mReadTvMore = null;
            activity.mReadMoreLl = null;
            activity.mReadTvCacheCircleView = null;
            activity.mReadTvCacheImage = null;
            activity.mReadTvCacheTv = null;
            activity.mReadMenuLi = null;
            activity.mReadAddBookShelfTv = null;
            activity.mNewUserGiftView = null;
            // Each listener is an anonymous class holding the activity, so removing it breaks the
            // view-to-activity link; the view is removed after its listener because the stored
            // view is the only way left to reach it.
            storytellingView.setOnClickListener(null);
            storytellingView = null;
            briefView.setOnClickListener(null);
            briefView = null;
            topAdFreeView.setOnClickListener(null);
            topAdFreeView = null;
            reportErrorView.setOnClickListener(null);
            reportErrorView = null;
            preChapterView.setOnClickListener(null);
            preChapterView = null;
            nextChapterView.setOnClickListener(null);
            nextChapterView = null;
            categoryView.setOnClickListener(null);
            categoryView = null;
            nightModeView.setOnClickListener(null);
            nightModeView = null;
            settingView.setOnClickListener(null);
            settingView = null;
            shuquanView.setOnClickListener(null);
            shuquanView = null;
            // Both order views had their own listener installed, so both are detached here.
            orderTextView.setOnClickListener(null);
            orderTextView = null;
            orderIconView.setOnClickListener(null);
            orderIconView = null;
            backView.setOnClickListener(null);
            backView = null;
            cacheView.setOnClickListener(null);
            cacheView = null;
            moreView.setOnClickListener(null);
            moreView = null;
            // Last clickable view; after this no state of the binding refers to the activity or
            // its views.
            addBookShelfView.setOnClickListener(null);
            addBookShelfView = null;
        }
    }
}
