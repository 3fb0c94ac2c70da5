/*
 * Hosts the reading screen for one book passed in by intent. It resolves the chapter list from
 * local storage or the presenter and feeds it to the page view and the chapter drawer. Page
 * callbacks then update the seek bar, the drawer highlight and the gift progress. Menus, the night
 * theme, brightness, the eye-care cover and a custom screen-off countdown sit on top, and
 * refreshScreenTimeout runs after most user actions. Each registration is paired with its release:
 * the brightness observer in onStart and onStop, the service binding and wake lock in onResume and
 * onPause, and the receiver and template loader until onDestroy.
 */
package com.ll.fishreader.ui.activity;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.ll.fishreader.App;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.active.ActiveService;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.bookdetail.data.UserLostRec;
import com.ll.fishreader.bookshelf.BookShelfInserter;
import com.ll.fishreader.event.ResetEvent;
import com.ll.fishreader.event.ValueEvent;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.model.bean.BookChapterBean;
import com.ll.fishreader.model.bean.BookRecord;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.BookShelfStore;
import com.ll.fishreader.model.local.CoinTaskHelper;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.model.local.ReadRecordManager;
import com.ll.fishreader.model.local.ReadSettings;
import com.ll.fishreader.model.cache.BookChapterCacheManager;
import com.ll.fishreader.model.cache.DownloadCallback;
import com.ll.fishreader.model.local.request.GiftRequest;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.pangolin.AdIdListener;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.pangolin.searchAd.SearchResultAdLoader;
import com.ll.fishreader.pay.PayManager;
import com.ll.fishreader.pay.dialog.PayVipOrNoAdDialog;
import com.ll.fishreader.presenter.ReadPresenter;
import com.ll.fishreader.presenter.contract.ReadContract;
import com.ll.fishreader.push.NotificationManager;
import com.ll.fishreader.push.reporting.NotificationGuide;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.reader.data.repository.ReaderRepository;
import com.ll.fishreader.reader.module.bean.RecommendResult;
import com.ll.fishreader.reader.module.event.ReaderModuleEvent;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.stat.Analytics;
import com.ll.fishreader.stat.AnalyticsEvent;
import com.ll.fishreader.storytelling.event.StorytellingEvent;
import com.ll.fishreader.ui.adapter.ReadCategoryAdapter;
import com.ll.fishreader.ui.base.BaseMVPActivity;
import com.ll.fishreader.ui.dialog.BottomPopupDialog;
import com.ll.fishreader.ui.dialog.ReadAddBookshelfDialog;
import com.ll.fishreader.ui.dialog.ReadSettingDialog;
import com.ll.fishreader.utils.AppBootstrap;
import com.ll.fishreader.utils.AppSession;
import com.ll.fishreader.utils.BrightnessUtils;
import com.ll.fishreader.utils.Constants;
import com.ll.fishreader.utils.DateFormatter;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.ImmersiveUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ResponseMapper;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.fishreader.webview.FishReaderWebViewActivity;
import com.ll.fishreader.widget.CirclePercentView;
import com.ll.fishreader.widget.common.helper.FastScrollHelper;
import com.ll.fishreader.widget.page.PageDayAndNightModule;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.TxtChapter;
import com.ll.fishreader.widget.page.templates.recommend.RewardVideoQuota;
import com.ll.fishreader.widget.page.templates.recommend.TipsTemplateViewLoader;
import com.ll.fishreader.widget.page.templates.view.PageStateRegistry;
import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.paofureader.R;
import com.ll.pushsdk.PushSdk;

import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReadActivity extends BaseMVPActivity<ReadContract.Presenter> implements View.OnClickListener, ReadContract.View {

    /**
     * Request code handled in onActivityResult. A result for it re-reads the navigation bar
     * setting, the page mode and the screen-off setting.
     */
    public static final int REQUEST_CODE_SETTING = 0x1;

    /**
     * Request code passed to LoginManager.launchLoginForResult. Only a RESULT_OK coming back with
     * this code tells the presenter that the login succeeded.
     */
    private static final int REQUEST_CODE_LOGIN = 0x555;

    /**
     * Key of the Parcelable book extra. initData finishes the activity when the extra is missing
     * or the book has an empty id.
     */
    public static final String EXTRA_COLL_BOOK = "extra_coll_book";

    /**
     * Boolean extra that seeds mAddedToShelf. It defaults to false when the caller leaves it out.
     */
    public static final String EXTRA_IS_COLLECTED = "extra_is_collected";

    /**
     * The two cp id extras are read once in initData and passed to BookShelfStore.recordOpen.
     * Either one may be null.
     */
    public static final String EXTRA_COPYRIGHT_CP_ID = "extra_copyright_CpId";

    public static final String EXTRA_OPERATION_CP_ID = "extra_operation_CpId";

    /**
     * Boolean extra that sets mFirstStart. When it is set, the first back press that does not show
     * the shelf prompt shows the notification guide instead of leaving at once.
     */
    public static final String EXTRA_CHANNEL_FIRST_START = "extra_channel_first_start";

    private final static String TAG = "ReadActivity";
    /**
     * Book id of the open reader. It is set in initData and cleared in onDestroy. Because it is
     * static, it holds whatever the last instance to run initData wrote.
     */
    @Nullable
    public static String CURRENT_BOOK_ID;
    /**
     * Gift views looked up inside the stub only after showNewUserGift inflates it. Until then they
     * are null, which is why updateGiftProgress and hideNewUserGift check them first.
     */
    View mNewUserGiftLayout;
    TextView mNewUserGiftTv;
    TextView mNewUserMissionProgressTv;
    ProgressBar mNewUserMissionProgress;
    /**
     * The drawer holds the chapter list and is kept locked closed. Only onCategoryClick opens it.
     */
    @BindView(R.id.read_dl_slide)
    DrawerLayout mDlSlide;
    @BindView(R.id.read_pv_page)
    PageView mPvPage;
    @BindView(R.id.read_abl_top_menu)
    AppBarLayout mAblTopMenu;
    @BindView(R.id.read_ll_bottom_menu)
    LinearLayout mLlBottomMenu;
    @BindView(R.id.read_iv_chapters_order)
    ImageView mIvOrder;
    @BindView(R.id.read_tv_cache_circle_view)
    CirclePercentView mReadTvCacheCircleView;
    @BindView(R.id.view_stub_new_user_gift_mission)
    ViewStub mNewUserGiftView;
    @BindView(R.id.read_guide_viewStub)
    ViewStub mReadGuideViewStub;
    @BindView(R.id.read_cover_layout)
    FrameLayout mCoverLayout;
    @BindView(R.id.read_add_coin)
    LottieAnimationView mLottieAnimationView;
    @BindView(R.id.read_rv_category)
    RecyclerView mRvCategory;
    @BindView(R.id.read_sb_chapter_progress)
    SeekBar mSbChapterProgress;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.read_tv_brief)
    TextView mTvBrief;
    @BindView(R.id.read_tv_category)
    TextView mTvCategory;
    @BindView(R.id.read_tv_next_chapter)
    ImageView mTvNextChapter;
    @BindView(R.id.read_tv_night_mode)
    TextView mTvNightMode;
    @BindView(R.id.read_tv_chapters_order)
    TextView mTvOrder;
    @BindView(R.id.read_tv_page_tip)
    TextView mTvPageTip;
    @BindView(R.id.read_tv_pre_chapter)
    ImageView mTvPreChapter;
    @BindView(R.id.read_tv_reoprterror)
    TextView mTvReportError;
    @BindView(R.id.read_tv_setting)
    TextView mTvSetting;
    @BindView(R.id.read_tv_shuquan)
    TextView mTvShuquan;
    @BindView(R.id.read_tv_storytelling)
    TextView mTvStorytelling;
    @BindView(R.id.read_tv_top_adfree)
    TextView mTvTopAdFree;

    @BindView(R.id.read_tv_cache_image)
    AppCompatImageView mReadTvCacheImage;

    @BindView(R.id.read_tv_cache_tv)
    AppCompatTextView mReadTvCacheTv;

    @BindView(R.id.read_tv_chapters)
    AppCompatTextView mReadTvChapters;

    @BindView(R.id.read_back)
    AppCompatImageView mReadBack;

    @BindView(R.id.read_li_cache)
    LinearLayout mReadLiCache;

    @BindView(R.id.read_more_ll)
    LinearLayout mReadMoreLl;

    @BindView(R.id.read_tv_more)
    AppCompatTextView mReadTvMore;

    @BindView(R.id.read_menu_li)
    LinearLayout mReadMenuLi;
    @BindView(R.id.read_tv_slide)
    ConstraintLayout mReadTvSlide;
    /**
     * Container that PageStateRegistry attaches to in initWidget. The registry's templates draw
     * into it.
     */
    @BindView(R.id.read_template_view_container)
    TemplateViewContainer mTemplateViewContainer;
    /**
     * Created in initWidget. The brightness observer, the back handling and onStop all dereference
     * it, so it must exist before onStart registers the observer.
     */
    private ReadSettingDialog mReadSettingDialog;

    /**
     * Menu and add-to-shelf animations. loadAnimations fills them in on the first toggleMenu call,
     * and the three "out" animations are shortened to 200 ms.
     */
    private Animation mSlideTopInAnim;
    private Animation mSlideTopOutAnim;
    private Animation mSlideBottomInAnim;
    private Animation mSlideBottomOutAnim;
    private Animation mAddShelfInAnim;
    private Animation mAddShelfOutAnim;
    @BindView(R.id.read_add_bookshelf_tv)
    TextView mReadAddBookShelfTv;
    private ReadCategoryAdapter mCategoryAdapter;
    /**
     * Book read from the intent. Every method after initData assumes it is non-null, because
     * initData finishes the activity otherwise.
     */
    CollBookBean mCollBook;
    private String mBookId;
    /**
     * Source of the last chapter list delivered to onChaptersLoaded. It is package-visible so
     * ReadPayCallback can hand it to storytelling playback.
     */
    String mCurrentSource;
    /**
     * Dim wake lock built in initWidget. Only keepScreenOn acquires it, when the reader's
     * screen-off time is longer than the system timeout, and releaseWakeLock frees it.
     */
    private PowerManager.WakeLock mWakeLock;
    private CoinTaskHelper mCoinTaskHelper;
    /**
     * System settings URIs watched by mBrightnessObserver. The third is built from its key string
     * rather than a Settings.System constant.
     */
    private final Uri mBrightnessModeUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final Uri mBrightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    private final Uri mAutoBrightnessAdjUri = Settings.System.getUriFor("screen_auto_brightness_adj");
    /**
     * Milliseconds the custom screen-off countdown still has to run. WeakActivityHandler subtracts
     * 1000 per tick and releases the wake lock once the value is no longer positive;
     * refreshScreenTimeout resets it on user activity.
     */
    private long mScreenOffRemainMs = 0L;
    private WeakActivityHandler mWeakHandler;
    private boolean mCacheComplete;
    /**
     * Handler created on the main thread. The brightness observer is bound to it, so its callbacks
     * run on the UI thread where they change window brightness.
     */
    private Handler mHandler = new Handler();
    /**
     * Binder kept while ActiveService is bound, between onResume and onPause, and null otherwise.
     * onPageChanged checks it before pushing book info.
     */
    private ActiveService.ActiveBinder mActiveBinder;

    /**
     * Receives the battery level, the per-minute time tick and the app's eye-care broadcast. It is
     * registered in initWidget and unregistered in onDestroy.
     */
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing level extra reads as 0, so the page view then shows an empty battery.
                int level = intent.getIntExtra("level", 0);
                mPvPage.updateBattery(level);
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                mPvPage.updateTime();
            } else if ("action_change_eye_care_mode".equals(action)) {
                // The eye-care toggle recomputes the cover tint through updateCoverColor and
                // counts as user activity for the screen-off countdown.
                refreshScreenTimeout();
                updateCoverColor();
            }

        }
    };

    /**
     * Follows system brightness changes while the setting dialog is in follow-system mode, and
     * applies them to this window.
     */
    private ContentObserver mBrightnessObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form passes a null URI. Such calls match none of the URI checks,
            // fall through to the final branch and change nothing.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // The observer does nothing for changes this process made itself, or while the reader
            // uses its own brightness instead of following the system.
            if (selfChange || !mReadSettingDialog.isFollowSystemBrightness()) {
                return;
            }
            if (mBrightnessModeUri.equals(uri)) {
                Log.d(TAG, "");
            } else if (mBrightnessUri.equals(uri) && !BrightnessUtils.isAutoBrightness(ReadActivity.this)) {
                Log.d(TAG, "亮度模式为手动模式 值改变");
                BrightnessUtils.setBrightness(ReadActivity.this, BrightnessUtils.getScreenBrightness(ReadActivity.this));
            } else if (mAutoBrightnessAdjUri.equals(uri) && BrightnessUtils.isAutoBrightness(ReadActivity.this)) {
                Log.d(TAG, "亮度模式为自动模式 值改变");
                BrightnessUtils.setDefaultBrightness(ReadActivity.this);
            } else {
                Log.d(TAG, "亮度调整 其他");
            }
        }
    };
    /**
     * Whether the book counts as shelved. It starts from the intent, addToBookshelf sets it to
     * true, and onPause passes it to saveProgress.
     */
    private boolean mAddedToShelf = false;
    private boolean mNightMode = false;
    /**
     * Cached copy of the navigation bar setting. onActivityResult compares it with the stored
     * setting to know when the bottom margin must be redone.
     */
    private boolean mHasNavBar = false;
    /**
     * Guards the register and unregister helpers, so repeated onStart or onStop calls never add or
     * remove the observer twice.
     */
    private boolean mObserverRegistered = false;
    /**
     * Set by onNewUserGiftComplete and onGiftMissionStep. Whichever arrives second shows the
     * completed gift state.
     */
    private boolean mGiftCompleted = false;
    private boolean mMissionCompleted = false;
    /**
     * Becomes true only once both gift flags are set. After that, reportNewUserGiftShown sends
     * nothing more.
     */
    private boolean mGiftReported = false;
    /**
     * Taken from the intent extra and cleared on first use in onBackPressed, so the guide dialog
     * shows at most once per activity instance.
     */
    private boolean mFirstStart = false;
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only an ActiveBinder is kept. The current book and chapter title are pushed at once
            // and again on every page change.
            if (binder instanceof ActiveService.ActiveBinder) {
                mActiveBinder = (ActiveService.ActiveBinder) binder;
                mActiveBinder.updateBookInfo(mCollBook.getId(), mCollBook.getTitle(), mPvPage.getCurChapterTitle(), mCollBook.getAuthor());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mActiveBinder = null;
        }
    };
    /**
     * Set only by finishReading. onStop stores it in shared preferences, so a back exit can be
     * told apart from leaving in other ways.
     */
    private boolean mExitByBack = false;

    /**
     * Packs the book and ids into extras and starts the reader.
     */
    public static void start(Context context, CollBookBean bean, boolean isCollected, String copyrightCpId, String operationCpId, boolean channelFirstStart) {
        try {
            // 存储数据
            Intent intent = new Intent(context, ReadActivity.class)
                    .putExtra(EXTRA_IS_COLLECTED, isCollected)
                    .putExtra(EXTRA_COLL_BOOK, bean)
                    .putExtra(EXTRA_COPYRIGHT_CP_ID, copyrightCpId)
                    .putExtra(EXTRA_OPERATION_CP_ID, operationCpId)
                    .putExtra(EXTRA_CHANNEL_FIRST_START, channelFirstStart);
            // Starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, otherwise
            // startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Same as the full overload with channelFirstStart false, so no notification guide is shown on
     * the first back press.
     */
    public static void start(Context context, CollBookBean bean,
                             boolean isCollected, String copyrightCpId, String operationCpId) {
        start(context, bean, isCollected, copyrightCpId, operationCpId, false);
    }

    @Override
    protected ReadContract.Presenter bindPresenter() {
        return newPresenter();
    }

    /**
     * Kept apart from bindPresenter so a subclass can supply another ReadContract.Presenter.
     */
    protected ReadContract.Presenter newPresenter() {
        return new ReadPresenter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The settings flags are read before the null check, so they are set even when the
        // activity finishes straight away.
        mCollBook = getIntent().getParcelableExtra(EXTRA_COLL_BOOK);
        mAddedToShelf = getIntent().getBooleanExtra(EXTRA_IS_COLLECTED, false);
        AppBootstrap.prepare();
        final String copyrightCpId = getIntent().getStringExtra(EXTRA_COPYRIGHT_CP_ID);
        final String operationCpId = getIntent().getStringExtra(EXTRA_OPERATION_CP_ID);
        mNightMode = ReadSettings.getInstance().isNightMode();
        mHasNavBar = ReadSettings.getInstance().hasNavBar();
        // With no book the activity toasts and finishes. The return keeps the lines below from
        // dereferencing null.
        if (mCollBook == null) {
            ToastUtils.show("");
            finish();
            return;
        }
        mBookId = mCollBook.getId();
        // Published before the empty-id check. An activity that finishes for an empty id still
        // sets it, and onDestroy clears it.
        CURRENT_BOOK_ID = mBookId;
        // mReadSettings stays null when initData returns early, and updateCoverColor checks for
        // that.
        mReadSettings = ReadSettings.getInstance();
        if (TextUtils.isEmpty(mBookId)) {
            ToastUtils.show("");
            finish();
            return;
        }
        // Records the open against both cp ids from the intent. This happens only after the book
        // and its id have passed both checks.
        BookShelfStore.getInstance().recordOpen(mBookId, copyrightCpId, operationCpId);
        mFirstStart = getIntent().getBooleanExtra(EXTRA_CHANNEL_FIRST_START, false);

    }

    @Override
    protected void setUpToolbar(Toolbar toolbar) {
        super.setUpToolbar(toolbar);
        // Relies on mCollBook set in initData.
        toolbar.setTitle(mCollBook.getTitle());
    }

    @Override
    protected void appendReportParams(@NotNull HashMap reportParams) {
        super.appendReportParams(reportParams);
        // Every page report carries the book id as curpage_id.
        reportParams.put("curpage_id", mCollBook.getId());
    }

    @Override
    protected void onPreSetContentView() {
        // The tips loader is added from onPreSetContentView, so the registry already holds it when
        // initWidget attaches the container. onDestroy removes it by name.
        installTemplates();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Locked closed so horizontal swipes reach the page view. The drawer opens only through
        // openDrawer in onCategoryClick and closes through closeDrawer.
        mDlSlide.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDlSlide.setFocusableInTouchMode(false);
        mReadSettingDialog = new ReadSettingDialog(this, mPvPage);
        // The container is attached before the templates are walked. Each ad template gets the
        // book id, and search-result loaders get this activity.
        PageStateRegistry.getInstance().attachContainer(mTemplateViewContainer);
        List<PageTemplateItem> readerTemplates = PageStateRegistry.getInstance().getTemplates();
        for (PageTemplateItem item : readerTemplates) {
            if (item instanceof AdIdListener) {
                ((AdIdListener) item).setBookId(mBookId);
            }
            if (item instanceof SearchResultAdLoader) {
                ((SearchResultAdLoader) item).attachActivity(this);
            }
        }
        AdvertisementManager.getInstance().bindActivity(this);
        // refreshOrderUi runs before initCategoryList has given the list a layout manager. At this
        // point only its colors and labels take effect, and initCategoryList sets the reverse flag
        // itself.
        refreshOrderUi();
        initCategoryList();
        // Must follow initCategoryList, because applyNightModeTheme calls into mCategoryAdapter.
        applyNightModeTheme();

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("action_change_eye_care_mode");
        // The battery broadcast is sticky, so registering delivers the current level at once and
        // the battery indicator fills in right away.
        registerReceiver(mBatteryReceiver, intentFilter);

        // 初始化屏幕亮度
        if (ReadSettings.getInstance().isAutoBrightness()) {
            BrightnessUtils.setDefaultBrightness(this);
        } else {
            BrightnessUtils.setBrightness(this, ReadSettings.getInstance().getBrightness());
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here. keepScreenOn acquires it when the countdown is needed.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "com.ll.paofureader:screen_lock");

        // Drives the one-second ticks of the screen-off countdown. It holds the activity weakly so
        // queued ticks do not keep a destroyed activity alive.
        mWeakHandler = new WeakActivityHandler(this);

        // Posting defers hiding the system bars until the page view's queue runs, after this setup
        // has returned.
        mPvPage.post(() -> ReadActivity.this.refreshImmersive());
        mPvPage.setBookId(mBookId);
        applyStatusBarPadding();
        applyBottomMenuMargin();
        showFreeAdTip();
        updateCoverColor();
        showGuideIfNeeded();
        // The book-circle entry is hidden every time, even though applyNightModeTheme still styles
        // it.
        mTvShuquan.setVisibility(View.GONE);


    }

    /**
     * From KitKat on, the top menu is padded by the status bar height so its content sits below
     * the status bar.
     */
    private void applyStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAblTopMenu.setPadding(0, DensityUtils.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * The bottom margin equals the navigation bar height when the nav bar setting is on, and 0
     * otherwise, so the menu is not covered by the bar.
     */
    private void applyBottomMenuMargin() {
        if (ReadSettings.getInstance().hasNavBar()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLlBottomMenu.getLayoutParams();
            params.bottomMargin = DensityUtils.getNavigationBarHeight();
            mLlBottomMenu.setLayoutParams(params);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLlBottomMenu.getLayoutParams();
            params.bottomMargin = 0;
            mLlBottomMenu.setLayoutParams(params);
        }
        // The listener consumes every touch on the bottom menu, so taps on its gaps never reach
        // the page view below.
        mLlBottomMenu.setOnTouchListener((v, event) -> onBottomMenuTouch(v, event));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "onWindowFocusChanged: " + mAblTopMenu.getMeasuredHeight());
    }

    /**
     * Restyles every menu widget from PageDayAndNightModule, which hands back a day or night
     * resource for mNightMode. It then updates the chapter adapter and any ThemeAware templates,
     * and is called again whenever the mode or the cache state changes.
     */
    private void applyNightModeTheme() {
        // 工具栏背景
        mAblTopMenu.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.TOP_MENU_BG_COLOR.getResoures(mNightMode)));
        //返回键
        mReadBack.setImageResource(PageDayAndNightModule.READ_BACK.getResoures(mNightMode));

        mReadMenuLi.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.TOP_MENU_BG_COLOR.getResoures(mNightMode)));

        //读故事
        mTvStorytelling.setVisibility(View.GONE);

        //简介
        mTvBrief.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.BRIEF_BG_COLOR.getResoures(mNightMode)));
        mTvBrief.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.BRIEF_TEXT_COLOR.getResoures(mNightMode)));
        mTvBrief.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, PageDayAndNightModule.BRIEF_COMPOUND_DRAWABLE.getResoures(mNightMode)), null, null, null);

        //报错
        mTvReportError.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.REPORT_ERROR_TEXT_COLOR.getResoures(mNightMode)));
        mTvReportError.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.REPORT_ERROR_BG_COLOR.getResoures(mNightMode)));
        mTvReportError.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, PageDayAndNightModule.REPORT_ERROR_COMPOUND_DRAWABLE.getResoures(mNightMode)), null, null, null);
        //更多
        mReadTvMore.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.MORE_SETTING_TEXT_COLOR.getResoures(mNightMode)));
        mReadTvMore.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.MORE_SETTING_BG_COLOR.getResoures(mNightMode)));
        mReadTvMore.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PageDayAndNightModule.MORE_SETTING_COMPOUND_DRAWABLE.getResoures(mNightMode)), null, null);
        mReadMoreLl.setBackgroundDrawable(ContextCompat.getDrawable(this, PageDayAndNightModule.MORE_SETTING_LI_COMPOUND_DRAWABLE.getResoures(mNightMode)));

        // 章节缓存
        mReadTvCacheTv.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.CHAPTER_CACHE_BG_COLOR.getResoures(mNightMode)));
        mReadLiCache.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.CHAPTER_CACHE_BG_COLOR.getResoures(mNightMode)));


        //免广告
        mTvTopAdFree.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.NO_AD_TEXT_COLOR.getResoures(mNightMode)));
        mTvTopAdFree.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.NO_AD_BG_COLOR.getResoures(mNightMode)));
        mTvTopAdFree.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, PageDayAndNightModule.NO_AD_COMPOUND_DRAWABLE.getResoures(mNightMode)), null, null, null);
        // 底部菜单背景
        mLlBottomMenu.setBackgroundColor(ContextCompat.getColor(this, PageDayAndNightModule.BOTTOM_MENU_BG_COLOR.getResoures(mNightMode)));
        // 上一章节
        mTvPreChapter.setImageResource(PageDayAndNightModule.PRE_CHAPTER_DRAWABLE.getResoures(mNightMode));
        // 下一章节
        mTvNextChapter.setImageResource(PageDayAndNightModule.NEXT_CHAPTER_DRAWABLE.getResoures(mNightMode));
        // 章节进度
        mSbChapterProgress.setProgressDrawable(ContextCompat.getDrawable(this, PageDayAndNightModule.CHAPTER_PROGRESS_DRAWABLE.getResoures(mNightMode)));
        mSbChapterProgress.setThumb(ContextCompat.getDrawable(this, PageDayAndNightModule.CHAPTER_PROGRESS_THUMB.getResoures(mNightMode)));
        // 目录
        mTvCategory.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.CATEGORY_TEXT_COLOR.getResoures(mNightMode)));
        mTvCategory.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PageDayAndNightModule.CATEGORY_COMPOUND_DRAWABLE.getResoures(mNightMode)), null, null);
        // 夜间
        mTvNightMode.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.NIGHT_MODE_TEXT_COLOR.getResoures(mNightMode)));
        // The label shows the mode a tap switches to: the morning text while in night mode, the
        // night text while in day mode.
        if (mNightMode) {
            mTvNightMode.setText(DateFormatter.getString(R.string.nb_mode_morning));
        } else {
            mTvNightMode.setText(DateFormatter.getString(R.string.nb_mode_night));
        }

        Drawable drawable = ContextCompat.getDrawable(this, PageDayAndNightModule.NIGHT_MODE_COMPOUND_DRAWABLE.getResoures(mNightMode));
        mTvNightMode.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        // 设置
        mTvSetting.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.SETTING_TEXT_COLOR.getResoures(mNightMode)));
        mTvSetting.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PageDayAndNightModule.SETTING_COMPOUND_DRAWABLE.getResoures(mNightMode)), null, null);
        //书圈
        mTvShuquan.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.SHUQUAN_TEXT_COLOR.getResoures(mNightMode)));
        mTvShuquan.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PageDayAndNightModule.SHUQUAN_COMPOUND_DRAWABLE.getResoures(mNightMode)), null, null);

        // 侧边栏

        int backgroundColor;
        // The drawer background is the fixed night color in night mode, and otherwise follows the
        // current reading theme's background, so the list matches the page.
        if (mNightMode) {
            backgroundColor = ContextCompat.getColor(this, R.color.nb_read_bg_night);
        } else {
            backgroundColor = ContextCompat.getColor(App.getAppContext(), ReadSettings.getInstance().getTheme().getBgColor());
        }
        mReadTvSlide.setBackgroundColor(backgroundColor);
        mReadTvChapters.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.READ_TV_CHAPTER_TEXT_COLOR.getResoures(mNightMode)));
        mTvOrder.setTextColor(ContextCompat.getColor(this, PageDayAndNightModule.ORDER_TEXT_COLOR.getResoures(mNightMode)));
        // Same order label and icon logic as refreshOrderUi, but with icons taken from
        // PageDayAndNightModule.
        if (ReadSettings.getInstance().isChapterDesc()) {
            mTvOrder.setText(R.string.read_chapter_desc);
            mIvOrder.setImageResource(PageDayAndNightModule.ORDER_TEXT_DESC_DRAWABLE.getResoures(mNightMode));
        } else {
            mTvOrder.setText(R.string.read_chapter_asc);
            mIvOrder.setImageResource(PageDayAndNightModule.ORDER_TEXT_ASC_DRAWABLE.getResoures(mNightMode));
        }

        // 刷新目录
        mCategoryAdapter.setNightMode(mNightMode);
        // 刷新模板
        List<PageTemplateItem> readerTemplates = PageStateRegistry.getInstance().getTemplates();
        for (PageTemplateItem item : readerTemplates) {
            if (item instanceof ThemeAware) {
                ((ThemeAware) item).onNightModeChanged(mNightMode);
            }
        }
    }

    /**
     * Builds the chapter drawer list. Row taps go to onCategoryItemSelected.
     */
    private void initCategoryList() {
        mCategoryAdapter = new ReadCategoryAdapter();
        mCategoryAdapter.setOnItemClickListener(index -> ReadActivity.this.onCategoryItemSelected(index));
        mRvCategory.setAdapter(mCategoryAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Descending order is shown by reversing the layout, not by reordering the data, so
        // adapter positions always equal chapter indices.
        layoutManager.setReverseLayout(ReadSettings.getInstance().isChapterDesc());
        mRvCategory.setLayoutManager(layoutManager);
        // 添加快速滚动
        new FastScrollHelper(mRvCategory);
        mRvCategory.setVerticalScrollBarEnabled(true);
    }

    /**
     * The tapped adapter position is passed straight to skipToChapter. That is correct in both
     * orders, because the reversed layout keeps positions unchanged.
     */
    private void onCategoryItemSelected(int pos) {
        refreshScreenTimeout();
        mDlSlide.closeDrawer(Gravity.START);
        mPvPage.skipToChapter(pos);
    }

    // 注册亮度观察者
    private void registerBrightnessObserver() {
        // Unregisters first so a stale registration cannot deliver each change twice. Then all
        // three URIs are registered with the one observer, and failures of any kind are only
        // logged.
        try {
            if (mBrightnessObserver != null && !mObserverRegistered) {
                ContentResolver resolver = getContentResolver();
                resolver.unregisterContentObserver(mBrightnessObserver);
                resolver.registerContentObserver(mBrightnessModeUri, false,
                        mBrightnessObserver);
                resolver.registerContentObserver(mBrightnessUri, false,
                        mBrightnessObserver);
                resolver.registerContentObserver(mAutoBrightnessAdjUri, false,
                        mBrightnessObserver);
                mObserverRegistered = true;
            }
        } catch (Throwable e) {
            LogUtils.error(TAG, "register mBrightObserver error! " + e);
        }
    }

    // 解除亮度观察者
    private void unregisterBrightnessObserver() {
        try {
            if (mBrightnessObserver != null && mObserverRegistered) {
                getContentResolver().unregisterContentObserver(mBrightnessObserver);
                mObserverRegistered = false;
            }
        } catch (Throwable e) {
            LogUtils.error(TAG, "unregister BrightnessObserver error! " + e);
        }
    }

    @Override
    protected void initClick() {
        super.initClick();

        // The seek bar's progress is a zero-based chapter index. onPageChanged and toggleMenu keep
        // its max at the chapter count minus one.
        mSbChapterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Follows the thumb while dragging, using the bar's own progress rather than the
                // page view's chapter.
                updateProgressTip(mSbChapterProgress.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTvPageTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshScreenTimeout();
                // Only after tracking stops does the page view jump. The tip is then refreshed
                // from the chapter index the page view actually reports.
                if (seekBar == null)
                    return;
                int progress = seekBar.getProgress();
                mPvPage.skipToChapter(progress);
                mTvPageTip.setVisibility(View.VISIBLE);
                updateProgressTip(mPvPage.getCurChapterIndex());
            }
        });
        mPvPage.setMenuCallback(new PageView.MenuCallback() {
            @Override
            public boolean isMenuVisible() {
                refreshScreenTimeout();
                // Returns true when handleBackTouch closed the top menu or the setting dialog, and
                // false when neither was open.
                return handleBackTouch();
            }

            @Override
            public void onCenterTap() {
                // Passes true so that hiding the menu also hides the system bars again.
                toggleMenu(true);
                refreshScreenTimeout();
            }

            @Override
            public void onChapterChanged(int pos) {
                mCategoryAdapter.setCurrentIndex(pos);
                refreshScreenTimeout();
                // Each chapter change highlights it in the drawer and asks the presenter for gift
                // progress at that chapter.
                mPresenter.queryGiftProgress(GiftRequest.of(mBookId, pos));
            }

            @Override
            public void onStyleChanged() {
                // A style change always switches back to day mode and restyles the menus.
                mNightMode = false;
                mPvPage.setNightMode(mNightMode);
                applyNightModeTheme();
                refreshScreenTimeout();
            }

            @Override
            public void onPageChanged(int curIndex, int totalChapter) {
                // For 120 chapters the max becomes 119, so progress runs 0 to 119, matching
                // chapter indices.
                mSbChapterProgress.setMax(totalChapter - 1);
                mSbChapterProgress.setProgress(curIndex);
                refreshScreenTimeout();
                // The bound service gets the title of the current chapter on every page turn.
                if (mActiveBinder != null) {
                    mActiveBinder.updateBookInfo(mCollBook.getId(), mCollBook.getTitle(), mPvPage.getCurChapterTitle(), mCollBook.getAuthor());
                }
            }

            @Override
            public void onReadStateChanged() {
                refreshScreenTimeout();
                // A read-state change redraws all drawer rows.
                mCategoryAdapter.notifyDataSetChanged();
            }
        });
        mPvPage.setChapterEndCallBack(new PageView.ChapterEndCallback() {
            //本书最后一章，已看完，跳转到章节结束界面
            @Override
            public void onChapterEnd() {
                //跳转到章节结束界面
                ChapterEndActivity.start(ReadActivity.this, mBookId, (mCollBook.getStatus() == 1));
                ReadActivity.this.finish();
            }
        });

        // Closing the settings dialog counts as activity and hides the system bars again.
        mReadSettingDialog.setOnDismissListener(dialog -> ReadActivity.this.onSettingDismiss(dialog));
    }

    private void onSettingDismiss(DialogInterface dialog) {
        refreshScreenTimeout();
        refreshImmersive();
    }

    // 更新进度条进度提示
    private void updateProgressTip(int progress) {
        //判断加载完成
        if (!TextUtils.isEmpty(mPvPage.getCurChapterTitle())) {
            if (mLlBottomMenu.getVisibility() == View.VISIBLE && mTvPageTip.getVisibility() == View.VISIBLE) {
                // Progress over the page view's chapter total, shown with at least two decimals:
                // index 49 of 200 gives 0.245, formatted as 24.50%.
                double percent = (double) progress / mPvPage.getCurChapterTotal();
                NumberFormat instance = NumberFormat.getPercentInstance();
                instance.setMinimumFractionDigits(2);
                String title = mPvPage.getProgressTitle(progress);
                if (!TextUtils.isEmpty(title)) {
                    mTvPageTip.setText(title + "\n" + instance.format(percent));
                } else {
                    mTvPageTip.setText("" + instance.format(percent));
                }
            }
        }
    }

    private void showGuideIfNeeded() {
        // The preference is written before the guide is inflated, so the guide appears once per
        // install. Any tap on the guide hides it.
        boolean showGuide = SharedPrefs.getInstance().getBoolean("reader_show_guide", false);
        if (!showGuide) {
            SharedPrefs.getInstance().putBoolean("reader_show_guide", true);
            if (mReadGuideViewStub != null) {
                View guideView = mReadGuideViewStub.inflate();
                final ConstraintLayout guideLayout = guideView.findViewById(R.id.read_guide_layout);
                guideLayout.setVisibility(View.VISIBLE);
                guideLayout.setOnClickListener(v -> {
                    guideLayout.setVisibility(View.GONE);
                });
            }
        }
    }

    @OnClick(R.id.read_tv_pre_chapter)
    public void onPreChapterClick(View v) {
        mPvPage.skipPreChapter();
        refreshScreenTimeout();
    }

    @OnClick(R.id.read_tv_next_chapter)
    public void onNextChapterClick(View v) {
        mPvPage.skipNextChapter();
        refreshScreenTimeout();
    }

    @OnClick(R.id.read_tv_setting)
    public void onSettingClick(View v) {
        // Passes false, so closing the menu for the dialog leaves the system bars as they are.
        toggleMenu(false);
        // The dialog gets the current mode first, so it opens styled to match.
        mReadSettingDialog.setNightMode(mNightMode);
        mReadSettingDialog.show();
        Analytics.event("set").put("curpage_id", mCollBook.getId()).send();
        refreshScreenTimeout();
    }

    @OnClick(R.id.read_tv_shuquan)
    public void onShuquanClick(View v) {
        String url = "http://api.reader.example/feedback.html?type=timeline&curpage=sqan";
        UrlRouter.route(this, "webview" + "@" + url, null);
        Analytics.event("sqan").put("curpage_id", mBookId).send();
    }

    @OnClick(R.id.read_tv_night_mode)
    public void onNightModeClick(View v) {
        // Flips the mode on the page view first, then restyles the menus to match.
        mNightMode = !mNightMode;
        mPvPage.setNightMode(mNightMode);
        applyNightModeTheme();
        Analytics.event("night").put("curpage_id", mCollBook.getId()).send();
        refreshScreenTimeout();
    }

    @OnClick(R.id.read_tv_category)
    public void onCategoryClick(View v) {
        // Scrolls only when chapters are loaded, so the open drawer starts at the current chapter.
        if (mCategoryAdapter.getItemCount() > 0) {
            scrollCategoryTo(mPvPage.getCurChapterIndex());
        }
        // Hides the menu before opening the drawer, so the two do not show together.
        toggleMenu(true);
        mDlSlide.openDrawer(Gravity.START);
        Analytics.event("directory").put("curpage_id", mCollBook.getId()).send();
        refreshScreenTimeout();
    }

    @OnClick({R.id.read_iv_chapters_order, R.id.read_tv_chapters_order})
    public void onOrderChange() {
        // Flips the stored order. refreshOrderUi then reverses the list layout and relabels the
        // toggle.
        boolean chapterDesc = !ReadSettings.getInstance().isChapterDesc();
        ReadSettings.getInstance().setChapterDesc(chapterDesc);
        refreshOrderUi();
        // Descending order scrolls to the last adapter position, and ascending order to the
        // current chapter.
        scrollCategoryTo(chapterDesc ? mCategoryAdapter.getItemCount() - 1 : mCategoryAdapter.getCurrentIndex());
        refreshScreenTimeout();
    }

    /**
     * An offset of 0 aligns the target row with the list's start edge, rather than merely bringing
     * it on screen.
     */
    private void scrollCategoryTo(int position) {
        RecyclerView.LayoutManager layoutManager = mRvCategory.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager)
                    .scrollToPositionWithOffset(position, 0);
        } else {
            mRvCategory.scrollToPosition(position);
        }
    }

    @OnClick(R.id.read_tv_brief)
    public void onBriefClick(View v) {
        // Opens the book detail screen for the current book id.
        BookDetailActivity.start(this, mBookId);
        Analytics.event("").put("curpage_id", mCollBook.getId()).send();
        refreshScreenTimeout();
    }

    @OnClick(R.id.read_tv_reoprterror)
    public void onReportErrorClick(View v) {
        // The report URL's query string is built by concatenation. The title, source and chapter
        // title are passed through Uri.encode, and the book id is added as is. Both chapter and
        // chapter_name carry the chapter title.
        String linkUrl = UrlConfig.getErrorReportUrl();
        String book_id = "?book_id=" + mCollBook.getId();
        String novel_name = "&novel_name=" + Uri.encode(mCollBook.getTitle());
        String from_src = "&from_src=" + Uri.encode(mPvPage.getCurChapterBookSource());
        String chapter = "&chapter=" + Uri.encode(mPvPage.getCurChapterTitle());
        String chapter_name = "&chapter_name=" + Uri.encode(mPvPage.getCurChapterTitle());
        linkUrl += book_id + novel_name + from_src + chapter + chapter_name;
        // Started with the application context.
        FishReaderWebViewActivity.start(App.getAppContext(), linkUrl);
        Analytics.event("").put("curpage_id", mCollBook.getId()).send();
        refreshScreenTimeout();
    }

    @OnClick(R.id.read_back)
    public void onBackClick() {
        toggleMenu(true);
        onBackPressed();
        Analytics.event("return").put("curpage_id", mCollBook.getId()).send();
        refreshScreenTimeout();
    }

    @OnClick(R.id.read_tv_more)
    public void onMoreClick() {

        // Toggles the "more" panel and moves the add-to-shelf tag. With the panel closed the tag
        // sits 44 dp below the top menu; with it open, 32 dp below the panel. addRule replaces the
        // previous BELOW anchor.
        RelativeLayout.LayoutParams layoutParamLp = (RelativeLayout.LayoutParams) mReadAddBookShelfTv.getLayoutParams();
        //点击更多的画面
        if (mReadMoreLl.getVisibility() == View.VISIBLE) {
            mReadMoreLl.setVisibility(View.GONE);
            layoutParamLp.setMargins(0, DensityUtils.dpToPx(44), 0, 0);
            layoutParamLp.addRule(RelativeLayout.BELOW, mAblTopMenu.getId());

        } else {
            mReadMoreLl.setVisibility(View.VISIBLE);
            layoutParamLp.setMargins(0, DensityUtils.dpToPx(32), 0, 0);
            layoutParamLp.addRule(RelativeLayout.BELOW, mReadMoreLl.getId());
        }
        mReadAddBookShelfTv.setLayoutParams(layoutParamLp);
    }

    // 添加书架
    @OnClick(R.id.read_add_bookshelf_tv)
    public void onAddBookShelfClick() {
        // Adds the book, then offers the notification guide with no dismiss action, so the reader
        // stays open.
        addToBookshelf();
        Analytics.event("").put("curpage_id", mBookId).send();
        NotificationGuide.notifyOnAddShelf(ReadActivity.this, null, getCurPageName());
    }

    @OnClick(R.id.read_tv_top_adfree)
    public void onNoAdClick() {
        Analytics.event("noad").put("curpage_id", mBookId).send();
        ActionStat.of("").put("curpage_id", mBookId).send();
        PayVipOrNoAdDialog payNoAdDialog = new PayVipOrNoAdDialog();
        payNoAdDialog.setListener(new PayVipOrNoAdDialog.Listener() {
            @Override
            public void onVipClick() {
                ActionStat.of("cludcradtc").put("curpage_id", mBookId).send();
                PayManager.pay(ReadActivity.this, mBookId, mDisposable);
                Analytics.event("").put("curpage_id", mBookId)
                        .put("attr", "会员永久免广告").send();
            }

            @Override
            public void onVideoClick() {
                // The ad loads only while today's reward-video quota is not used up. The 3 here is
                // the same value showRewardResult treats as ad-free minutes.
                if (!RewardVideoQuota.isWatchLimitReached(ReaderManager.getInstance().getConfig(), RewardVideoQuota.ADD_FREE_AD_TIME_KEY, true)) {
                    AdvertisementManager.getInstance().loadAd(ReadActivity.this, 3, true);
                } else {
                    ToastUtils.show("今日观看次数已达上限！");
                }
                Analytics.event("").put("curpage_id", mBookId)
                        .put("attr", "看视频免广告").send();

            }
        });
        payNoAdDialog.show(getSupportFragmentManager());
    }

    // 拦截底部菜单上的触摸，避免传递到阅读页
    private static boolean onBottomMenuTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Closes whichever is open, the top menu first and then the setting dialog, and reports
     * whether it closed anything. The system bars are hidden again either way.
     */
    private boolean handleBackTouch() {
        refreshImmersive();
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            // 如果Menu显示，则关闭Menu
            toggleMenu(true);
            return true;
        } else if (mReadSettingDialog.isShowing()) {
            // 如果打开Dialog,则关闭
            mReadSettingDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The status bar is always hidden. The navigation bar is hidden only when the nav bar setting
     * is on.
     */
    private void refreshImmersive() {
        ImmersiveUtils.hideStatusBar(this);
        if (mHasNavBar) {
            ImmersiveUtils.hideNavigationBar(this);
        }
    }


    private void showFreeAdTip() {
        mTvTopAdFree.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the drawer background, then the order label and icon for the stored order and mode.
     * If the list already has a LinearLayoutManager, it also sets the reverse flag.
     */
    private void refreshOrderUi() {
        if (mNightMode) {
            int color = ContextCompat.getColor(this, R.color.nb_read_bg_night);
            mReadTvSlide.setBackgroundColor(color);
        } else {
            int color = ContextCompat.getColor(
                    App.getAppContext(),
                    ReadSettings.getInstance().getTheme().getBgColor()
            );
            mReadTvSlide.setBackgroundColor(color);
        }

        boolean chapterDesc = ReadSettings.getInstance().isChapterDesc();
        if (chapterDesc) {
            mTvOrder.setText(R.string.read_chapter_desc);
            if (!mNightMode) {
                mIvOrder.setImageResource(R.drawable.read_chapters_desc);
            } else {
                mIvOrder.setImageResource(R.drawable.read_chapters_desc_dark);
            }
        } else {
            mTvOrder.setText(R.string.read_chapter_asc);
            if (!mNightMode) {
                mIvOrder.setImageResource(R.drawable.read_chapters_asc);
            } else {
                mIvOrder.setImageResource(R.drawable.read_chapters_asc_dark);
            }
        }

        RecyclerView.LayoutManager layoutManager = mRvCategory.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).setReverseLayout(
                    chapterDesc);
        }
    }

    /**
     * Loads the animations once. The early return keeps later toggles from reloading them.
     */
    private void loadAnimations() {
        if (mSlideTopInAnim != null) {
            return;
        }

        mSlideTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        mSlideTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        mSlideBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        mSlideBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim
                .slide_bottom_out);
        mAddShelfInAnim = AnimationUtils.loadAnimation(this, R.anim.read_add_book_shelf_in);
        mAddShelfOutAnim = AnimationUtils.loadAnimation(this, R.anim.read_add_book_shelf_out);
        mSlideTopOutAnim.setDuration(200);
        mSlideBottomOutAnim.setDuration(200);
        mAddShelfOutAnim.setDuration(200);
    }

    /**
     * Hides or shows both menus together. hideStatusBar controls only whether the system bars are
     * hidden again when closing. The registry is told the final visibility.
     */
    private void toggleMenu(boolean hideStatusBar) {
        loadAnimations();

        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            mAblTopMenu.startAnimation(mSlideTopOutAnim);
            mLlBottomMenu.startAnimation(mSlideBottomOutAnim);
            mAblTopMenu.setVisibility(View.GONE);
            mLlBottomMenu.setVisibility(View.GONE);
            mTvPageTip.setVisibility(View.GONE);
            mReadMoreLl.setVisibility(View.GONE);
            // The add-to-shelf tag animates out only when it would have been shown. It is made
            // GONE in both cases.
            if (shouldShowAddShelf()) {
                mReadAddBookShelfTv.startAnimation(mAddShelfOutAnim);
            }
            mReadAddBookShelfTv.setVisibility(View.GONE);

            if (hideStatusBar) {
                refreshImmersive();
            }
        } else {
            mAblTopMenu.setVisibility(View.VISIBLE);
            mLlBottomMenu.setVisibility(View.VISIBLE);
            mAblTopMenu.startAnimation(mSlideTopInAnim);
            mLlBottomMenu.startAnimation(mSlideBottomInAnim);
            // The tag appears only when shouldShowAddShelf says the book is not shelved with auto
            // update.
            if (shouldShowAddShelf()) {
                mReadAddBookShelfTv.setVisibility(View.VISIBLE);
                mReadAddBookShelfTv.startAnimation(mAddShelfInAnim);
            }

            // Opening the menu brings the seek bar and tip in line with the page view's current
            // chapter and chapter count.
            updateProgressTip(mPvPage.getCurChapterIndex());
            mSbChapterProgress.setMax(mPvPage.getCurChapterTotal() - 1);
            mSbChapterProgress.setProgress(mPvPage.getCurChapterIndex());
        }

        PageStateRegistry.getInstance().setMenuVisible(mAblTopMenu.getVisibility() == View.VISIBLE);
    }


    /**
     * Copies id, title, link and chapter id into page-view chapters and stamps them all with the
     * given source. The output order is the input order.
     */
    private List<TxtChapter> convertChapters(List<BookChapterBean> chapters, String source) {
        List<TxtChapter> txtChapters = new ArrayList<>(chapters.size());
        for (BookChapterBean chapter : chapters) {
            TxtChapter txtChapter = new TxtChapter();
            txtChapter.setBookId(chapter.getBookId());
            txtChapter.setTitle(chapter.getTitle());
            txtChapter.setLink(chapter.getLink());
            txtChapter.setChapterId(chapter.getChapterId());
            txtChapter.setBookSource(source);
            txtChapters.add(txtChapter);
        }
        return txtChapters;
    }

    /**
     * The coin helper is built after loadChapters, which creates mDisposable when it is still
     * null, so the helper gets a live container.
     */
    @Override
    protected void processLogic() {
        super.processLogic();
        subscribeEvents();
        loadChapters(true, null);
        mCoinTaskHelper = new CoinTaskHelper(ReadActivity.this, mLottieAnimationView, mDisposable, mBookId);

        mLottieAnimationView.setVisibility(View.GONE);
        AppSession.TRACKER.start(this);
        // The launching intent goes to the presenter only after events are subscribed and the
        // chapter load has started.
        mPresenter.handleIntent(getIntent());
    }

    private void updateCacheProgress(int progress) {
        if (progress < 100) {
            mReadTvCacheCircleView.setVisibility(View.VISIBLE);
            mReadTvCacheCircleView.setPercentage(progress);
            mReadTvCacheImage.setVisibility(View.GONE);
            mReadTvCacheTv.setText(progress + "%");
            if (LoginManager.getInstance().isLoggedIn()
                    && (LoginManager.getInstance().getUserDetail() != null)
                    && (LoginManager.getInstance().getUserDetail().getType()
                    == 1)) {
                BookChapterCacheManager.getInstance().downloadChapters(mBookId, new DownloadCallback() {
                    @Override
                    public void onProgress(String bookId, int count, int total) {
                        EventBus.getInstance().post(new ValueEvent(bookId));
                    }

                    @Override
                    public void onError(Exception ex) {
                    }

                    @Override
                    public void onFinish(String bookId) {
                    }
                });
            }
        } else {//缓存完成
            mReadTvCacheCircleView.setVisibility(View.GONE);
            mReadTvCacheImage.setVisibility(View.VISIBLE);
            mReadTvCacheTv.setText("");
            mCacheComplete = true;
            applyNightModeTheme();
        }

    }

    /**
     * Finds the source from the argument, then the saved reading record, then the chapter cache.
     * CP sources show locally stored chapters first and still ask the presenter for a fresh list.
     * Other sources go to the presenter only.
     */
    private void loadChapters(boolean firstLoad, String currentSource) {
        // Only the first load reads the saved record. Later loads use an empty record, so its
        // source and cp id do not apply.
        BookRecord bookRecord = firstLoad ? CollBookManager.getInstance().getBookRecord(mBookId) : null;
        if (bookRecord == null) {
            bookRecord = new BookRecord();
        }
        if (TextUtils.isEmpty(currentSource)) {
            currentSource = bookRecord.getSource();
            if (TextUtils.isEmpty(currentSource)) {
                currentSource = BookChapterCacheManager.getInstance().getCacheSource(mBookId);
            }
        }
        if (Constants.CP_IDS.contains(currentSource)) {
            //隐藏章节缓存入口
            mReadLiCache.setVisibility(View.GONE);
            // Final copies are needed because the lambdas below capture these locals, which were
            // reassigned above.
            final BookRecord finalBookRecord = bookRecord;
            final String finalCurrentSource = currentSource;
            addDisposable(CollBookManager.getInstance()
                    .getChapters(mBookId)
                    .compose(ResponseMapper::extract)
                    .subscribe(chapters -> onChaptersCached(finalCurrentSource, finalBookRecord, chapters),
                            error -> onCacheError(finalCurrentSource, finalBookRecord, error)));
        } else {
            mPresenter.requestChapters(mBookId, currentSource, currentSource, bookRecord.getCpId());
        }
        if (mDisposable == null) {
            mDisposable = new CompositeDisposable();
        }

    }

    /**
     * Shows the locally stored chapters at once, then asks the presenter anyway. If that reply is
     * not marked cached and the list is non-empty, onChaptersLoaded ignores it.
     */
    private void onChaptersCached(String currentSource, BookRecord bookRecord, List<BookChapterBean> chapters) throws Exception {
        List<TxtChapter> txtChapters = convertChapters(chapters, currentSource);
        this.mCollBook.setChapters(chapters);
        this.mPvPage.updateChapters(txtChapters, currentSource, null);
        this.mCategoryAdapter.setData(txtChapters);
        mPresenter.requestChapters(mBookId, currentSource, currentSource, bookRecord.getCpId());
    }

    /**
     * A failed local read is only logged. The chapter request then goes to the presenter as if
     * nothing had been cached.
     */
    private void onCacheError(String currentSource, BookRecord bookRecord, Throwable error) throws Exception {
        LogUtils.error(error);
        mPresenter.requestChapters(mBookId, currentSource, currentSource, bookRecord.getCpId());
    }


    private void subscribeCacheProgress(ValueEvent event) throws Exception {
        Single.fromCallable(() -> queryCachedCount(event))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(Integer progress) {
                        if (!isFinishing()) {
                            showCacheProgress(progress);
                        }
                    }

                    private void showCacheProgress(Integer progress) {
                        //进度无效
                        if (progress < 0)
                            return;
                        //刷新进度
                        if (progress < 100) {
                            mReadTvCacheCircleView.setVisibility(View.VISIBLE);
                            mReadTvCacheCircleView.setPercentage(progress);
                            mReadTvCacheImage.setVisibility(View.GONE);
                            mReadTvCacheTv.setText(progress + "%");
                        }
                        //缓存完成进行的操作
                        else {
                            mReadTvCacheCircleView.setVisibility(View.GONE);
                            mReadTvCacheImage.setVisibility(View.VISIBLE);
                            mReadTvCacheTv.setText("");
                            mCacheComplete = true;
                            applyNightModeTheme();
                            loadChapters(false, mPvPage.getCurChapterBookSource());
                            ToastUtils.show("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error(e.getMessage());
                    }

                });
    }

    private Integer queryCachedCount(ValueEvent event) throws Exception {
        if (!TextUtils.isEmpty(event.getValue())
                && event.getValue()
                .equals(mBookId)) {
            return BookChapterCacheManager.getInstance()
                    .getCacheProgress(mBookId);
        }
        return -1;
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_read;
    }

    @OnClick({R.id.read_li_cache})
    public void onCacheClick() {
    }

    /**
     * Both subscriptions are added to the activity's disposables and observed on the main thread,
     * because their handlers touch views.
     */
    private void subscribeEvents() {
        // 订阅读故事相关事件
        addDisposable(EventBus.getInstance().ofType(StorytellingEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> onStorytellingEvent(event)));

        // 订阅阅读模块相关事件
        addDisposable(EventBus.getInstance().ofType(ReaderModuleEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> onReaderEvent(event)));
    }

    /**
     * Follows storytelling only for this book, and skips the jump when the page view is already at
     * that chapter.
     */
    private void onStorytellingEvent(StorytellingEvent event) throws Exception {
        if (mBookId != null && mBookId.equals(event.bookId) && mPvPage.getCurChapterIndex() != event.chapterIndex) {
            mPvPage.skipToChapter(event.chapterIndex);
        }
    }

    @OnClick(R.id.read_tv_storytelling)
    protected void onStorytellingClick(View v) {
    }

    @Override
    public void showError() {
    }

    @Override
    public void onProgress(long progress) {

    }

    @Override
    public void complete() {

    }

    /**
     * Raised by the shelf prompt's cancel path. The recommendation request's result is not read,
     * and the activity finishes on success and on error alike.
     */
    private void onReaderEvent(ReaderModuleEvent event) throws Exception {
        if (mBookId == null) {
            return;
        }

        ReaderRepository repository = ReaderRepository.getInstance();
        repository.getRecommend(mBookId, mPvPage.getCurChapterIndex()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<RecommendResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onSuccess(RecommendResult result) {
                finishReading();
            }

            @Override
            public void onError(Throwable e) {
                finishReading();
            }
        });
    }

    /**
     * A cached response is always applied: it marks chapters that have user-lost records and, for
     * CP sources, stores the chapters locally. A non-cached response is used only while the drawer
     * list is still empty.
     */
    @Override
    public void onChaptersLoaded(List<BookChapterBean> bookChapterBeans, final String source, String operationCpId, List<UserLostRec> userLostRecs, boolean cachedResp) {
        this.mCurrentSource = source;
        if (cachedResp) {
            List<TxtChapter> txtChapters = convertChapters(bookChapterBeans, source);
            if (userLostRecs != null) {
                for (int i = 0; i < userLostRecs.size(); i++) {
                    UserLostRec userLostRec = userLostRecs.get(i);
                    int chapterIndex = userLostRec.getUserLostChapterId();
                    // Records whose index falls outside the list are skipped. With 3 chapters, an
                    // index of 5 or -1 marks nothing.
                    if (txtChapters.size() > chapterIndex && chapterIndex >= 0) {
                        txtChapters.get(chapterIndex).setLostUserChapter(true);
                        // The record's type number is stored through setChapterIndex on the marked
                        // chapter.
                        txtChapters.get(chapterIndex).setChapterIndex(userLostRec.getUserLostRecType());
                    }
                }
            }

            mPvPage.updateChapters(txtChapters, source, operationCpId);
            mCategoryAdapter.setData(txtChapters);
            //如果是cp 则进行本地化添加
            if (Constants.CP_IDS.contains(source)) {
                CollBookManager.getInstance().saveChapters(bookChapterBeans);
                //隐藏章节缓存入口
                mReadLiCache.setVisibility(View.GONE);
                // Only when the user detail type is 1 is the cache manager's chapter count
                // updated.
                if (LoginManager.getInstance().getUserDetail() != null
                        && LoginManager.getInstance().getUserDetail().getType() == 1) {
                    BookChapterCacheManager.getInstance().updateChapterCount(mBookId, bookChapterBeans);
                }
            }
        } else if (mCategoryAdapter.getItemCount() <= 0) {
            List<TxtChapter> txtChapters = convertChapters(bookChapterBeans, source);
            mPvPage.updateChapters(txtChapters, source, operationCpId);
            mCategoryAdapter.setData(txtChapters);
        }
    }

    @Override
    public void updateAdVisibility(long adFreeTimeExpire) {
        if (adFreeTimeExpire > 0) {
            AdvertisementManager.getInstance().setAdVisible(true, mPvPage);
        } else {
            AdvertisementManager.getInstance().setAdVisible(false, mPvPage);
        }
    }

    /**
     * True for a non-local book unless it is already on the shelf with auto update on. A shelved
     * book without auto update still returns true, and any exception gives false.
     */
    private boolean shouldShowAddShelf() {
        try {
            boolean inShelf = false;
            CollBookBean book = CollBookManager.getInstance().getBook(mCollBook.getId());
            inShelf = book != null;
            if (!mCollBook.isLocal() && !(inShelf && book.isAutoUpdate())) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        refreshScreenTimeout();
        // With the nav bar setting off, a visible menu just closes. With it on, the press falls
        // through to the exit steps below.
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            if (!ReadSettings.getInstance().hasNavBar()) {
                toggleMenu(true);
                return;
            }
        } else if (mReadSettingDialog.isShowing()) {
            mReadSettingDialog.dismiss();
            return;
        } else if (mDlSlide.isDrawerOpen(Gravity.START)) {
            mDlSlide.closeDrawer(Gravity.START);
            return;
        }
        // An unshelved book shows the add prompt. Confirming adds it and finishes when the
        // notification guide closes. Cancelling posts a ReaderModuleEvent, which finishes through
        // onReaderEvent.
        if (shouldShowAddShelf()) {
            ReadAddBookshelfDialog readAddBookshelfDialog =
                    new ReadAddBookshelfDialog(this, mBookId, new ReadAddBookshelfDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            Analytics.event("").put("attr", "yes").put("curpage_id", mCollBook.getId()).send();

                            addToBookshelf();
                            NotificationGuide.notifyOnAddShelf(ReadActivity.this, dialog -> onGuideDismissed(dialog), getCurPageName());
                        }

                        private void onGuideDismissed(DialogInterface dialog) {
                            finishReading();
                        }

                        @Override
                        public void onCancel() {
                            Analytics.event("").put("attr", "").put("curpage_id", mCollBook.getId()).send();
                            EventBus.getInstance().post(new ReaderModuleEvent());
                        }
                    });
            readAddBookshelfDialog.show();
            AnalyticsEvent.of("").put("curpage_id", mCollBook.getId()).send();
        } else if (mFirstStart) {
            mFirstStart = false;
            NotificationManager.showGuideDialog(this, dialog -> onGuideDismissed(dialog), getCurPageName());
        } else {
            finishReading();
        }
    }

    private void onGuideDismissed(DialogInterface dialog) {
        finishReading();
    }

    private void addToBookshelf() {
        // The flag is set at once, before BookShelfInserter reports. Success only adds a toast and
        // hides the add tag.
        mAddedToShelf = true;
        BookShelfInserter.insert(mCollBook,
                this.mDisposable, new BookShelfInserter.Callback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess() {
                        ToastUtils.show("加入书架成功");
                        mReadAddBookShelfTv.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Calls the superclass onBackPressed directly, which skips the prompts in this class's
     * override. The flag tells onStop that the exit came from back.
     */
    private void finishReading() {
        mExitByBack = true;
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so settings changes made while the reader is hidden are not
        // followed.
        registerBrightnessObserver();
        mPresenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the screen-off countdown again, because onPause released the keep-on flag, the
        // wake lock and the pending ticks.
        keepScreenOn();
        refreshImmersive();
        ReadRecordManager.getInstance().start();
        if (mAblTopMenu.getVisibility() != View.VISIBLE && !mReadSettingDialog.isShowing()) {
            refreshImmersive();
        }
        mCoinTaskHelper.resume();
        // Saves the time of entering the reader in a shared preference.
        SharedPrefs.getInstance().putLong("user_present_information_flow_pref",
                "last_enter_reader_time", System.currentTimeMillis());
        // Bound here and unbound in onPause, so the service sees book info only while the reader
        // is in front.
        ActiveService.bindService(this, mServiceConnection);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases first, so the screen can turn off on the system timeout while the reader is
        // hidden.
        releaseWakeLock();
        // Progress is saved on every pause, with the current shelf flag.
        mPvPage.saveProgress(mCollBook, mAddedToShelf);
        // Adds the book to recent books on an IO thread. The outcome is ignored.
        BookRepository.getInstance().addRecentBook(mBookId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
        ReadRecordManager.getInstance().pause();
        mCoinTaskHelper.pause();
        ActiveService.unbindService(this, mServiceConnection);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBrightnessObserver();
        // A dialog left open would outlive the visible activity, so it is dismissed here.
        if (mReadSettingDialog.isShowing()) {
            mReadSettingDialog.dismiss();
        }
        ReadRecordManager.getInstance().save();
        mPresenter.stop();
        //判断是否是点击的back
        SharedPrefs.getInstance().putBoolean("is_user_exit_read_activity_with_back", mExitByBack);
        EventBus.getInstance().post(new ResetEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CURRENT_BOOK_ID != null) {
            CURRENT_BOOK_ID = null;
        }
        // Unregisters the receiver registered in initWidget. The tips loader added before the
        // content view is also removed here.
        unregisterReceiver(mBatteryReceiver);
        ReadRecordManager.getInstance().save();
        mCoinTaskHelper.release();
        PageStateRegistry.getInstance().clear();
        removeTipsTemplate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages only when the setting is on. Otherwise they fall through to the
        // default handling, which changes the volume.
        boolean enableVolumeKey = ReadSettings.getInstance().isVolumeKeyPageTurn();
        ReadSettings.getInstance().getPageMode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (enableVolumeKey) {
                    try {
                        Analytics.event("volume").module("reader")
                                .put("curpage_id", mBookId).put("attr", "").send();
                    } catch (Exception ignored) {
                    }
                    // The page view's result decides whether the key counts as handled.
                    return mPvPage.skipToPrePage();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (enableVolumeKey) {
                    try {
                        Analytics.event("volume").module("reader")
                                .put("curpage_id", mBookId).put("attr", "DOWN").send();
                    } catch (Exception ignored) {
                    }
                    return mPvPage.skipToNextPage();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The status bar is hidden again after any result, because the returning screen may have
        // shown it.
        ImmersiveUtils.hideStatusBar(this);
        if (requestCode == REQUEST_CODE_SETTING) {
            boolean hasNavBar = ReadSettings.getInstance().hasNavBar();
            // Only a changed nav bar setting redoes the bottom margin. The bar itself is then
            // hidden or shown to match the setting.
            if (mHasNavBar != hasNavBar) {
                mHasNavBar = hasNavBar;
                applyBottomMenuMargin();
            }

            if (mHasNavBar) {
                ImmersiveUtils.hideNavigationBar(this);
            } else {
                ImmersiveUtils.showNavigationBar(this);
            }

            // Applies the page mode chosen in settings and re-evaluates the screen-off countdown.
            // Exceptions here are ignored.
            try {
                mPvPage.setPageMode(ReadSettings.getInstance().getPageMode());
                keepScreenOn();
            } catch (Exception ignored) {
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                mPresenter.onLoginSuccess();
            }
        }
    }

    /**
     * Inflates the gift stub and wires the gift layout's clicks to onClick. When the GiftRequest
     * result is an Integer, it becomes the mission count, which the progress bar uses as its max.
     */
    @Override
    public void showNewUserGift(final Map<Class, ?> resultMap) {
        Object giftResult = resultMap.get(GiftRequest.class);
        View view = mNewUserGiftView.inflate();
        mNewUserGiftLayout = view.findViewById(R.id.layout_new_user_gift);
        mNewUserGiftTv = view.findViewById(R.id.tv_new_user_gift);
        mNewUserMissionProgressTv = view.findViewById(R.id.tv_new_user_mission_progress);
        mNewUserMissionProgress = view.findViewById(R.id.progress_new_user_mission);
        mNewUserGiftLayout.setOnClickListener(this);

        if (giftResult instanceof Integer) {
            final int missionCount = (Integer) giftResult;
            mNewUserMissionProgress.setProgress(0);
            mNewUserMissionProgress.setMax(missionCount);
        }
        // Posting runs the presenter restart and the gift query on a later message, after this
        // view callback has returned.
        new Handler()
                .post(() -> reportNewUserGift());
    }

    /**
     * Restarts the presenter, asks for gift progress at the current chapter and reports that the
     * gift was shown.
     */
    private void reportNewUserGift() {
        mPresenter.start();
        mPresenter.queryGiftProgress(GiftRequest.of(mBookId, mPvPage.getCurChapterIndex()));
        reportNewUserGiftShown();
    }

    private void reportNewUserGiftShown() {
        if (mGiftReported) {
            return;
        }
        // Sends the report each time until both gift flags are set. The call that finds both set
        // sends the last report, and later calls return at the check above.
        mGiftReported = mGiftCompleted && mMissionCompleted;
        final TextView giftTextView = mNewUserGiftTv;
        if (giftTextView != null) {
            final CharSequence giftText = giftTextView.getText();
            if (giftText != null) {
                ActionStat.of("xinrenl")
                        .put("attr", giftText.toString())
                        .put("curpage_id", mBookId)
                        .send();
            }
        }
    }

    /**
     * If the mission has already finished, fills the bar and switches to the completed texts.
     * Otherwise it only records the flag.
     */
    @Override
    public void onNewUserGiftComplete() {
        mGiftCompleted = true;
        if (mMissionCompleted) {
            mNewUserMissionProgressTv.setText(R.string.read_new_user_gift_complete);
            mNewUserMissionProgress.setProgress(mNewUserMissionProgress.getMax());
            mNewUserGiftTv.setText(R.string.read_new_user_gift_get);
            reportNewUserGiftShown();
        }
    }

    @Override
    public void onGiftMissionStep(int surplus) {
        mMissionCompleted = true;
        if (mGiftCompleted) {
            mNewUserMissionProgressTv.setText(R.string.read_new_user_gift_complete);
            mNewUserMissionProgress.setProgress(mNewUserMissionProgress.getMax());
            mNewUserGiftTv.setText(R.string.read_new_user_gift_get);
            reportNewUserGiftShown();
        } else {
            // surplus is the number of steps left. With a max of 5 and 2 left, the bar is set to
            // 3, which is 60 percent.
            int total = mNewUserMissionProgress.getMax();
            updateGiftProgress(total - surplus, total);
        }
    }

    @Override
    public void updateGiftProgress(int progress, int max) {
        // Integer percent: 3 of 5 gives 60. A max of 0 gives 0 instead of dividing by zero.
        final int percent = max > 0 ? progress * 100 / max : 0;
        if (mNewUserMissionProgressTv != null) {
            mNewUserMissionProgressTv.setText(String.format(Locale.getDefault(), "", percent));
        }
        if (mNewUserMissionProgress != null) {
            mNewUserMissionProgress.setProgress(progress);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the gift layout is wired to this listener. A tap asks the presenter for the gift
        // and logs the gift text.
        if (v.getId() == R.id.layout_new_user_gift) {
            mPresenter.receiveNewUserGift(this);
            final TextView giftTextView = mNewUserGiftTv;
            if (giftTextView != null) {
                final CharSequence giftText = giftTextView.getText();
                if (giftText != null) {
                    Analytics.event("xinrenl")
                            .put("attr", giftText.toString())
                            .put("curpage_id", mBookId)
                            .send();
                }
            }
        }
    }

    @Override
    public void hideNewUserGift() {
        if (mNewUserGiftLayout != null) {
            mNewUserGiftLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoginRequired() {
        // When launchLoginForResult returns true, the presenter is told at once instead of waiting
        // for onActivityResult.
        final boolean ret = LoginManager.launchLoginForResult(this, REQUEST_CODE_LOGIN);
        if (ret) {
            mPresenter.onLoginSuccess();
        }
    }

    /**
     * Shown cover: a fixed level-30 tint. Hidden cover: transparent, leaving the page untinted.
     */
    private void updateCoverColor() {
        if (mReadSettings != null) {
            if (mReadSettings.isCoverShown()) {
                int color = buildCoverColor(30);
                mCoverLayout.setBackgroundColor(color);
            } else {
                int color = getResources().getColor(R.color.transparent);
                mCoverLayout.setBackgroundColor(color);
            }
        }
    }

    private ReadSettings mReadSettings;

    /**
     * Builds the cover tint from a level clamped to 10 through 80. As the level rises, alpha grows
     * while red, green and blue fall.
     */
    @ColorInt
    public int buildCoverColor(int level) {
        if (level < 10) {
            level = 10;
        } else if (level > 80) {
            level = 80;
        }

        float coverA = 180f;
        float coverR = 200f;
        float coverG = 180f;
        float coverB = 60f;
        float fullValue = 80f;
        float levelValue = level;
        // Level 30 gives delta 0.375: alpha 67, red 128, green 116 and blue 37 after truncation.
        // At level 80 the colour is alpha 180, red 10, green 10, blue 0.
        float delta = levelValue / fullValue;
        float a = coverA * delta;
        float r = coverR - 190f * delta;
        float g = coverG - 170f * delta;
        float b = coverB - coverB * delta;
        return Color.argb(((int) a), ((int) r), ((int) g), ((int) b));
    }

    @Override
    public void showRewardResult(int count, int adTypeParam) {
        int color;
        String message;
        String subStr;
        int startIndex;
        SpannableString spanStr = null;
        // 3：视频免广告时长，1：金币奖励
        if (adTypeParam == 3) {
            // Builds the message and colours the count part. indexOf finds the first place the
            // count text appears in the formatted message.
            subStr = count + getString(R.string.read_minute);
            message = getString(R.string.read_successfully_removed_for_minutes_advertisement, subStr);
            color = getResources().getColor(R.color.tab_text_pressed);
            startIndex = message.indexOf(subStr);
            spanStr = new SpannableString(message);
            spanStr.setSpan(new ForegroundColorSpan(color), startIndex, startIndex + subStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (adTypeParam == 1) {
            // For coins the count text is appended, so the highlighted span runs to the end of the
            // message.
            subStr = count + getString(R.string.coin_name);
            message = getString(R.string.read_successfully_add) + subStr;
            color = getResources().getColor(R.color.tab_text_pressed);
            startIndex = message.indexOf(subStr);
            spanStr = new SpannableString(message);
            spanStr.setSpan(new ForegroundColorSpan(color), startIndex, startIndex + subStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Any other ad type leaves spanStr null, so no dialog appears. A failure while showing the
        // dialog is only printed.
        if (spanStr != null) {
            try {
                final BottomPopupDialog dialog = new BottomPopupDialog();
                dialog.setTitle(getString(R.string.read_congratulations))
                        .setContent(spanStr)
                        .setButton(
                                getString(R.string.read_know),
                                (dia, which) -> ReadActivity.onKnowClick(dialog, dia, which))
                        .show(
                                getSupportFragmentManager(),
                                "adVideoAdFreeTimeOrCoinDialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void onKnowClick(BottomPopupDialog dialog, DialogInterface dia, int which) {
        dialog.dismiss();
    }

    public interface ReadStateListener {
        void onBatteryChanged(int level);

        void onTimeChanged();
    }

    /**
     * Reads the values from the page view when the report is built: book id, current chapter
     * index, source and pages turned.
     */
    @Override
    protected void appendCountShowTimeAttrs(HashMap additionalAttrs) {
        super.appendCountShowTimeAttrs(additionalAttrs);
        additionalAttrs.put("curpage_id", mPvPage.getBookId());
        additionalAttrs.put("attr", mPvPage.getCurChapterIndex() + "");
        additionalAttrs.put("source", mPvPage.getCurChapterBookSource());
        additionalAttrs.put("page_num", String.valueOf(mPvPage.getPageTurned()));
    }

    /**
     * Clears the keep-on flag and any pending tick first, so each call starts fresh. A negative
     * setting keeps the screen on with no countdown. A setting no longer than the system timeout
     * adds nothing, and the system timeout applies.
     */
    private void keepScreenOn() {
        long screenOffTime = ReadSettings.getInstance().getScreenOffTime().getTime();
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        mWeakHandler.removeMessages(1);
        if (screenOffTime < 0) {
            if (getWindow() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            long systemScreenOffTime = getSystemScreenOffTimeout();
            if (systemScreenOffTime < screenOffTime) {
                if (getWindow() != null) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                if (!mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                }
                // With a 600000 ms setting and a 60000 ms system timeout, the countdown starts at
                // 541000. After 541 ticks the lock is released, and the system's own 60 s then
                // runs, about 601 s in all.
                mScreenOffRemainMs = screenOffTime - systemScreenOffTime + 1000L;
                mWeakHandler.sendEmptyMessage(1);
            }
        }
    }

    private void refreshScreenTimeout() {
        long screenOffTime = ReadSettings.getInstance().getScreenOffTime().getTime();
        // Only positive settings take part. Always-on is left to keepScreenOn.
        if (screenOffTime > 0) {
            long systemScreenOffTime = getSystemScreenOffTimeout();
            if (systemScreenOffTime < screenOffTime) {
                // A countdown that ran out released the keep-on flag, wake lock and tick: start again.
                if (mScreenOffRemainMs <= 0 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    keepScreenOn();
                }
                // Resets the countdown to its full length, so it measures time since the last
                // interaction.
                mScreenOffRemainMs = screenOffTime - systemScreenOffTime + 1000L;
            }
        }
    }

    /**
     * Undoes everything keepScreenOn set up: the flag, the wake lock and the pending ticks. Errors
     * are only printed.
     */
    private void releaseWakeLock() {
        try {
            if (getWindow() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWeakHandler.removeMessages(1);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Returns 0 when the setting cannot be read, so any positive reader setting then starts the
     * countdown.
     */
    private int getSystemScreenOffTimeout() {
        int time = 0;
        try {
            time = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception ignore) {
        }
        return time;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. The push SDK starts once the notification
        // permission is granted.
        if (requestCode == NotificationManager.REQUEST_CODE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PushSdk.init(getApplicationContext());
        }
    }

    /**
     * Counts down mScreenOffRemainMs once per second using message 1, the only message
     * keepScreenOn and releaseWakeLock post or remove.
     */
    static class WeakActivityHandler extends Handler {
        WeakReference<Activity> mActivityRef;

        public WeakActivityHandler(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, nothing is rescheduled and the countdown ends.
            if (mActivityRef.get() != null) {
                ReadActivity readActivity = (ReadActivity) mActivityRef.get();
                if (readActivity.mScreenOffRemainMs > 0) {
                    readActivity.mScreenOffRemainMs = readActivity.mScreenOffRemainMs - 1000;
                    sendEmptyMessageDelayed(1, 1000L);
                } else {
                    readActivity.releaseWakeLock();
                }
            }
        }
    }

    /**
     * Called from onPreSetContentView. The loader is removed by its LOADER_NAME in
     * removeTipsTemplate.
     */
    private void installTemplates() {
        PageStateRegistry.getInstance().addLoader(new TipsTemplateViewLoader());
    }

    private void removeTipsTemplate() {
        PageStateRegistry.getInstance().removeLoader(TipsTemplateViewLoader.LOADER_NAME);
    }
}
