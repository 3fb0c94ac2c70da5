/*
 * Shows one book's detail page. It turns the incoming id into a real book id, asks the presenter
 * to load the details, then fills the header, cover, intro fragment, shelf buttons and cache
 * controls when showBookDetail is called back. The fields bookId, bookDetail, collBook and inShelf
 * tie the read, add-to-shelf, cache and share actions together, and most of those actions do
 * nothing until a load has stored bookDetail and refreshShelfState has built collBook. Cache
 * progress arrives as EventBus ValueEvents posted by download callbacks. Each event is re-queried
 * on an io thread and drawn on the main thread.
 */
package com.ll.fishreader.bookdetail.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.ll.fishreader.App;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.bookdetail.data.ChapterContent;
import com.ll.fishreader.bookdetail.fragment.BookDetailBriefIntroFragment;
import com.ll.fishreader.bookdetail.presenter.BookDetailPresenter;
import com.ll.fishreader.bookdetail.presenter.contract.BookDetailContract;
import com.ll.fishreader.event.ValueEvent;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.BookIdMapper;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.model.cache.BookChapterCacheManager;
import com.ll.fishreader.model.cache.DownloadCallback;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.pay.PayManager;
import com.ll.fishreader.pay.dialog.PayDialog;
import com.ll.fishreader.push.reporting.NotificationGuide;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.stat.Analytics;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.ui.base.BaseMVPActivity;
import com.ll.fishreader.ui.base.MvpContract;
import com.ll.fishreader.utils.Constants;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.utils.ShareUtils;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.widget.CirclePercentView;
import com.ll.fishreader.widget.RefreshLayout;
import com.ll.fishreader.widget.ShadowImageView;
import com.ll.paofureader.R;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BookDetailActivity extends BaseMVPActivity implements BookDetailContract.BookDetailView {
    private static final String TAG = "BookDetailActivity";
    /**
     * Key for the book id in the launch intent and also in the state written by
     * onSaveInstanceState.
     */
    public static final String EXTRA_KEY_BOOK_ID = "extra_key_book_id";
    /**
     * initData reads the saved state under this key first. It falls back to EXTRA_KEY_BOOK_ID when
     * this key gives an empty value.
     */
    private static final String EXTRA_BOOK_ID = "extra_book_id";

    public static final String EXTRA_COPYRIGHT_CP_ID = "extra_copyright_cp_id";
    public static final String EXTRA_OPERATION_CP_ID = "extra_operation_cp_id";

    /**
     * Resolved real book id, or null until it is known. It is the key passed to the presenter, the
     * cache manager, the shelf store and every analytics report.
     */
    private String bookId;
    /**
     * Title shown in the collapsing toolbar once the app bar is fully collapsed; it is set by
     * showBookDetail.
     */
    private String bookTitle;

    /**
     * Taken from the intent or the saved state. openReader prefers these values over the ones
     * stored on collBook whenever they are non-null.
     */
    private String copyrightCpId;
    private String operationCpId;
    /**
     * Set by showBookDetail. While it is null, sharing and caching return early and
     * refreshShelfState cannot build a new collBook.
     */
    private BookDetailBean bookDetail;

    @BindView(R.id.book_detail_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.book_detail_ctl)
    CollapsingToolbarLayout mCtl;
    @BindView(R.id.book_detail_appbarLayout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.book_detail_top_rl)
    RelativeLayout mTopRv;
    @BindView(R.id.book_detail_top_bg_iv)
    ImageView mTopBgIv;
    @BindView(R.id.book_detail_cover_iv)
    ShadowImageView mCoverIv;
    @BindView(R.id.book_detail_title_tv)
    TextView mTitleTv;
    @BindView(R.id.book_detail_author_tv)
    TextView mAuthorTv;
    @BindView(R.id.book_detail_type)
    TextView mTypeTv;
    @BindView(R.id.book_detail_status_isover)
    TextView mIsOverTv;
    @BindView(R.id.book_detail_word_count_tv)
    TextView mWordCountTv;

    @BindView(R.id.book_detail_read_btn)
    Button mReadBtn;

    @BindView(R.id.book_detail_add_book_shelf_btn)
    Button mAddShelfBtn;
    /**
     * Only ever set to true in this class, by refreshShelfState or onResume. It decides whether
     * caching also adds the book to the shelf and whether an add failure is reported.
     */
    boolean inShelf = false;
    /**
     * One listener serves both the main add button and the add control in the bottom bar, so both
     * behave the same.
     */
    private View.OnClickListener shelfClickListener = view -> onAddShelfClick(view);

    @BindView(R.id.book_detail_fl)
    FrameLayout mBookDetailContentFl;

    BookDetailBriefIntroFragment briefIntroFragment;

    @BindView(R.id.refresh_layout)
    RefreshLayout mRefreshLayout;

    @BindView(R.id.book_detail_back_iv)
    ImageView mBackIv;
    @BindView(R.id.book_detail_shuquan_iv)
    ImageView mShuquanIv;//舒圈
    @BindView(R.id.book_detail_share_iv)
    ImageView mShareIv;

    /**
     * Controls of the bottom bar: the cache entry with its percent ring and done icon, the
     * add-to-shelf entry and a second read button.
     */
    @BindView(R.id.book_detail_legal_bottom_fl)
    LinearLayout mBookDetailLegalBottomFl;
    @BindView(R.id.book_detail_legal_cache_li)
    LinearLayout mBookDetailLegalCacheLi;
    @BindView(R.id.book_detail_legal_cache_tv)
    TextView mBookDetailLegalCacheTv;
    @BindView(R.id.book_detail_legal_cache_image)
    ImageView mBookDetailLegalCacheImage;
    @BindView(R.id.book_detail_legal_cache_circle_view)
    CirclePercentView mBookDetailLegalCacheCircleView;
    @BindView(R.id.book_detail_legal_add_book_shelf_li)
    LinearLayout bookDetailLegalAddBookShelfLi;
    @BindView(R.id.book_detail_legal_add_book_shelf_tv)
    TextView mBookDetailLegalAddBookShelfTv;
    @BindView(R.id.book_detail_legal_read_btn)
    Button mBookDetailLegalReadBtn;


    /**
     * Shelf record for this book. It comes from CollBookManager or is built from bookDetail. While
     * it is null, opening the reader and adding to the shelf do nothing beyond reporting.
     */
    private CollBookBean collBook;
    /**
     * Gates both showing and dismissing the add-to-shelf progress dialog; it starts false.
     */
    private boolean showAddProgress = false;

    /**
     * Glide target for the cover, created in initWidget and loaded in showBookDetail.
     */
    private ViewTarget coverTarget;

    public static void start(@NonNull Context context, @NonNull String bookId) {
        start(context, bookId, null, null);
    }

    public static void start(@NonNull Context context, @NonNull String bookId, @Nullable String copyrightCpId, @Nullable String operationCpId) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra(EXTRA_KEY_BOOK_ID, bookId);
        intent.putExtra(EXTRA_COPYRIGHT_CP_ID, copyrightCpId);
        intent.putExtra(EXTRA_OPERATION_CP_ID, operationCpId);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, for example when called from an application or service context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Adds the book first, then shows the notification guide, passing the name of the current
     * page.
     */
    private void onAddShelfClick(View view) {
        addBookToShelf();
        NotificationGuide.show(this, null, getCurPageName());
    }

    @Override
    protected void onPreSetContentView() {
        // Runs before the content view is set, so the window flags are in place before the layout
        // is inflated.
        initStatusBar();
    }

    /**
     * Lets the detail header draw under the status bar. Lollipop and later get a transparent
     * status bar, and KitKat gets the translucent flag instead. LAYOUT_FULLSCREEN extends the
     * layout under the bar, and on Marshmallow and later LIGHT_STATUS_BAR switches the status
     * icons to dark so they stay visible on a light background.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Both add controls stay disabled until refreshShelfState or a successful id lookup
        // enables them, so nothing can be added before collBook exists.
        mAddShelfBtn.setEnabled(false);
        bookDetailLegalAddBookShelfLi.setEnabled(false);
        // A plain ViewTarget sends Glide's bitmap, placeholder and error drawable straight into
        // the ShadowImageView through its own setters.
        coverTarget = new ViewTarget(mCoverIv) {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                // The cast holds because showBookDetail asks Glide for the cover with asBitmap().
                setCover((Bitmap) resource, (GlideAnimation<? super Bitmap>) glideAnimation);
            }

            public void setCover(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                ((ShadowImageView) view).setImageBitmap(resource);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                ((ShadowImageView) view).setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                ((ShadowImageView) view).setImageDrawable(errorDrawable);
            }
        };
        addBriefIntroFragment();
        subscribeCacheEvent();
    }

    /**
     * A fresh intro fragment is added to book_detail_fl under a fixed tag. showBookDetail later
     * pushes the intro, tags, related books and chapter content into it.
     */
    private void addBriefIntroFragment() {
        briefIntroFragment = new BookDetailBriefIntroFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.book_detail_fl, briefIntroFragment, "bookDetailFragment")
                .commit();
    }

    protected BookDetailContract.BookDetailPresenterContract createPresenter() {
        return new BookDetailPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Drops the support library's saved fragment state, so the system does not restore an old
        // intro fragment next to the new one that addBriefIntroFragment adds.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String bookId;
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString(EXTRA_BOOK_ID);
        } else {
            bookId = getIntent().getStringExtra(EXTRA_KEY_BOOK_ID);
            this.copyrightCpId = getIntent().getStringExtra(EXTRA_COPYRIGHT_CP_ID);
            this.operationCpId = getIntent().getStringExtra(EXTRA_OPERATION_CP_ID);
        }

        // The id start() passes must first be mapped to a real book id. If the mapper already
        // knows it, the mapped id is used directly. Otherwise this.bookId stays null until
        // loadBookDetail resolves it, so the processLogic call made during setup skips loading.
        if (!TextUtils.isEmpty(bookId)) {
            // For example, if the mapper already holds a real id for the raw id, that id is used
            // at once and processLogic can start loading without a network lookup.
            String realBookId = BookIdMapper.getInstance().getRealBookId(bookId);
            if (TextUtils.isEmpty(realBookId)) {
                loadBookDetail(bookId);
            } else {
                this.bookId = realBookId;
            }
        } else {
            // Reached when the preferred key gives an empty id. The id and both cp ids are then
            // read from the saved state under the keys written by onSaveInstanceState, or from the
            // intent.
            if (savedInstanceState != null) {
                this.bookId = savedInstanceState.getString(EXTRA_KEY_BOOK_ID);
                this.copyrightCpId = savedInstanceState.getString(EXTRA_COPYRIGHT_CP_ID);
                this.operationCpId = savedInstanceState.getString(EXTRA_OPERATION_CP_ID);
            } else {
                this.bookId = getIntent().getStringExtra(EXTRA_KEY_BOOK_ID);
                this.copyrightCpId = getIntent().getStringExtra(EXTRA_COPYRIGHT_CP_ID);
                this.operationCpId = getIntent().getStringExtra(EXTRA_OPERATION_CP_ID);
            }
        }

    }

    /**
     * Resolves a raw id to the real book id, caches the pair in BookIdMapper, then runs
     * processLogic to load the details. On error a toast is shown and the shelf buttons stay
     * disabled.
     */
    private void loadBookDetail(final String bookId) {
        BookRepository.getInstance()
                .getBookId(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // All four read and add controls are disabled while the lookup runs, so no
                        // action can use a stale or null bookId.
                        mAddShelfBtn.setEnabled(false);
                        bookDetailLegalAddBookShelfLi.setEnabled(false);
                        mReadBtn.setEnabled(false);
                        mBookDetailLegalReadBtn.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(String value) {
                        mAddShelfBtn.setEnabled(true);
                        bookDetailLegalAddBookShelfLi.setEnabled(true);
                        mReadBtn.setEnabled(true);
                        mBookDetailLegalReadBtn.setEnabled(true);
                        // The real id must be stored before processLogic, because processLogic
                        // skips loading while bookId is empty.
                        BookDetailActivity.this.bookId = value;
                        // Saves the pair under the raw id, so the next visit with the same id
                        // takes the direct branch in initData.
                        BookIdMapper.getInstance().saveRealBookId(bookId, value);
                        processLogic();
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // The read buttons come back on, but collBook stays null after a failure,
                        // so a read click only reports and refreshes user info.
                        mReadBtn.setEnabled(true);
                        mBookDetailLegalReadBtn.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void initClick() {
        super.initClick();
        // Adds listeners for both layouts of controls: the main buttons and the bottom bar.
        mAddShelfBtn.setOnClickListener(shelfClickListener);
        mReadBtn.setOnClickListener(view -> onReadClick(view));
        mBookDetailLegalCacheLi.setOnClickListener(view -> onCacheClick(view));
        bookDetailLegalAddBookShelfLi.setOnClickListener(shelfClickListener);
        mBookDetailLegalReadBtn.setOnClickListener(view -> onReadLegalClick(view));

        mBackIv.setOnClickListener(view -> onBackClick(view));
        mShuquanIv.setOnClickListener(view -> onShuquanClick(view));
        mShareIv.setOnClickListener(view -> onShareClick(view));
        mRefreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadingListener() {
            @Override
            public void onReload() {
                // A reload before the id is resolved does nothing.
                if (!TextUtils.isEmpty(bookId)) {
                    ((BookDetailContract.BookDetailPresenterContract) mPresenter).loadBookDetail(bookId);
                }
            }
        });
        // Switches the collapsing toolbar between a white scrim with the book title when fully
        // collapsed and a transparent scrim with no title otherwise. With a range of 300, an
        // offset of -300 gives a sum of 0 and takes the collapsed branch, while an offset of -150
        // gives 150 and clears the title once.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean expanded = true;
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    // The scroll range is read only at the first callback and then kept for the
                    // life of the listener.
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                if (totalScrollRange + verticalOffset == 0) {
                    mCtl.setContentScrimColor(getResources().getColor(R.color.white));
                    mCtl.setTitle(bookTitle);
                    expanded = true;
                } else if (expanded) {
                    mCtl.setTitle("");
                    expanded = false;
                    mCtl.setContentScrimColor(getResources().getColor(R.color.transparent));
                }
            }
        });
        // The icon is hidden after its listener is attached, so it takes no space and gets no
        // clicks unless it is made visible again.
        mShuquanIv.setVisibility(View.GONE);
    }

    private void onReadClick(View view) {
        openReader();
    }

    private void onCacheClick(View view) {
        // Reports the cache click with the current id before any of the checks in requestCache
        // run.
        Analytics.event("buffer").put("curpage_id", bookId).report();
        requestCache();
    }

    private void onReadLegalClick(View view) {
        openReader();
    }

    private void onBackClick(View view) {
        // finish() does not end the method, so the return click is still reported afterwards.
        finish();
        HashMap<String, String> params = new HashMap<>();
        params.put("curpage_id", bookId);
        ReportUtils.count(App.getAppContext(), "fictioninfo_return_0_click", params);
    }

    private void onShuquanClick(View view) {
        // Opens an in-app web page through UrlRouter and then reports the click.
        UrlRouter.route(this, "webview@http://api.bookapp.example/feedback.html?type=timeline&curpage=sqan", null);
        HashMap<String, String> params = new HashMap<>();
        params.put("curpage_id", bookId);
        ReportUtils.count(App.getAppContext(), "fictioninfo_sqan_0_click", params);
    }

    private void onShareClick(View view) {
        // Sharing works only after details are loaded and when any distributor id of the book is
        // in the free set. Otherwise the click is ignored with no feedback.
        if (bookDetail == null) {
            return;
        }
        if (!containsFreeTag(bookDetail.getDistributorIds())) {
            return;
        }
        JSONObject messageParams = new JSONObject();
        try {
            messageParams.put("type", "website");
            messageParams.put("title", bookDetail.getTitle());
            messageParams.put("summary", bookDetail.getIntro());
            messageParams.put("imageURI", bookDetail.getCover());
            messageParams.put("shareUrl", ShareUtils.SHARE_URL_PREFIX + bookDetail.getId());
            // The share stream is added to the activity's disposables, so it is cleared together
            // with the activity.
            addDisposable(ShareUtils.share(this, messageParams).subscribe());
            Analytics.event("share").put("curpage_id", bookId).report();
        } catch (Exception e) {

        }
    }

    /**
     * Checks are run in order, and the first one that fails stops the method: storage permission,
     * then VIP status, then an existing download of this book, then a distributor id on the loaded
     * detail. Only after all four pass does it add the book to the shelf if needed and start the
     * download.
     */
    private void requestCache() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Request code 100 matches onRequestPermissionsResult, which calls this method again
            // when the first permission is granted.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[1]), 100);
            return;
        }
        // A missing user detail counts the same as a VIP status of 0.
        if (LoginManager.getInstance().getUserDetail() == null || LoginManager.getInstance().getUserDetail().getVipStatus() == 0) {
            // Offer payment first, then retry caching on success
            PayManager.requestPay(this, bookId, mDisposable, new PayDialog.OnPayResultListener() {
                @Override
                public void onPayResult(boolean result) {
                    if (result) {
                        // A paid retry runs every check again from the permission step.
                        requestCache();
                    }
                }
            });
            ActionStat.of("cludcradtc").put("curpage_id", bookId).report();
            return;
        }
        if (BookChapterCacheManager.getInstance().isDownloading(bookId)) {
            //如果书籍正在缓存，提示正在缓存中
            ToastUtils.show("正在缓存中");
            return;
        }
        // Returns silently when the details are not loaded or have no distributor ids.
        if (bookDetail == null || bookDetail.getDistributorIds() == null || bookDetail.getDistributorIds().size() <= 0) {
            return;
        }
        // Only the first distributor id is used for the download.
        final String distributorId = bookDetail.getDistributorIds().get(0);

        // A book not yet on the shelf is added before caching starts, provided its shelf record
        // has been built.
        if (!inShelf && collBook != null) {
            ((BookDetailContract.BookDetailPresenterContract) mPresenter).addToShelf(collBook);
        }
        BookChapterCacheManager.getInstance().startDownload(bookId, distributorId, new DownloadCallback() {
            @Override
            public void onFinish(String bookId) {

            }

            @Override
            public void onError(Exception e) {
                ToastUtils.show("缓存失败,请检查网络");
            }

            @Override
            public void onProgress(String bookId, int curChapter, int count) {
                // Each progress step posts a ValueEvent carrying the book id. refreshCacheProgress
                // later turns it into a percentage for this page.
                EventBus.getInstance().post(new ValueEvent(bookId));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries only for this activity's own request code and only when the first result is a
        // grant; a denial is ignored.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestCache();
        }
    }

    /**
     * Starts the reader only when collBook exists, passing the shelf flag, the book record and the
     * cp ids. The activity's own cp ids win over those on collBook. CLEAR_TOP brings back a
     * ReadActivity that is already in the task instead of stacking a new one. The user info
     * refresh and the click report run even when no reader is started.
     */
    private void openReader() {

        if (collBook != null) {
            Intent intent = new Intent(this, ReadActivity.class)
                    .putExtra(ReadActivity.EXTRA_IS_COLLECTED, inShelf)
                    .putExtra(ReadActivity.EXTRA_COLL_BOOK, collBook)
                    .putExtra(ReadActivity.EXTRA_OPERATION_CP_ID, operationCpId == null ? collBook.getOperationCpId() : operationCpId)
                    .putExtra(ReadActivity.EXTRA_COPYRIGHT_CP_ID, copyrightCpId == null ? collBook.getCopyrightCpId() : copyrightCpId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if (LoginManager.getInstance().getUserInfo() != null) {
            LoginManager.getInstance().getUserInfo().update();
        }
        HashMap<String, String> params = new HashMap<>();
        // Concatenating with "" turns a null bookId into the text "null" instead of a null map
        // value.
        params.put("curpage_id", "" + bookId);
        ReportUtils.count(App.getAppContext(), "fictioninfo_ksyd_0_click", params);
    }

    /**
     * Does nothing, and reports nothing, until refreshShelfState has built collBook. The presenter
     * then answers through showLoading and the add success or failure callbacks.
     */
    private void addBookToShelf() {
        if (collBook != null) {
            ((BookDetailContract.BookDetailPresenterContract) mPresenter).addToShelf(collBook);
            HashMap<String, String> params = new HashMap<>();
            params.put("curpage_id", bookId);
            ReportUtils.count(App.getAppContext(), "fictioninfo_jrsj_0_click", params);
        }

    }

    @Override
    protected void processLogic() {
        super.processLogic();
        if (!TextUtils.isEmpty(bookId)) {
            ((BookDetailContract.BookDetailPresenterContract) mPresenter).loadBookDetail(bookId);
            int progress = BookChapterCacheManager.getInstance().getCacheProgress(bookId);
            if (progress >= 0) {
                updateCacheView(progress);
            }
        }
    }

    /**
     * Listens to every ValueEvent on the bus, whatever book it is for. The subscription is added
     * to the activity's disposables so it ends with the page.
     */
    private void subscribeCacheEvent() {
        addDisposable(EventBus.getInstance()
                .ofType(ValueEvent.class)
                .subscribe(event -> refreshCacheProgress(event)));

    }

    /**
     * Reads the cache progress off the main thread and applies it on the main thread. Each query's
     * disposable is added to the activity, so a query still running is cleared with the page.
     */
    private void refreshCacheProgress(ValueEvent event) throws Exception {
        Single.fromCallable(() -> queryCachedCount(event))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(Integer value) {
                        onCacheProgress(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e.getMessage());
                    }
                });


    }

    private void onCacheProgress(Integer value) {
        // A result that arrives while the activity is finishing is dropped, so no views of a
        // closing page are touched.
        if (isFinishing()) {
            return;
        }
        // Values below 0 come from events for other books and change nothing. For example, a value
        // of 42 shows the ring at 42 and the label with 42%, and 100 switches to the done icon,
        // disables the cache entry and shows a toast.
        if (value < 0) {
            return;
        } else if (value < 100) {
            mBookDetailLegalCacheCircleView.setVisibility(View.VISIBLE);
            mBookDetailLegalCacheCircleView.setPercentage(value);
            mBookDetailLegalCacheImage.setVisibility(View.GONE);
            mBookDetailLegalCacheTv.setText("缓存" + value + "%");
            mBookDetailLegalCacheTv.setTextColor(getResources().getColor(R.color.common_text_light));
        } else {
            mBookDetailLegalCacheCircleView.setVisibility(View.GONE);
            mBookDetailLegalCacheImage.setVisibility(View.VISIBLE);
            mBookDetailLegalCacheImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_book_detail_cache_success));
            mBookDetailLegalCacheTv.setText("已缓存");
            mBookDetailLegalCacheTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mBookDetailLegalCacheLi.setEnabled(false);
            ToastUtils.show("缓存完成");

        }
    }

    private Integer queryCachedCount(ValueEvent event) throws Exception {
        // Only events whose value equals this page's bookId are counted; empty or foreign ids give
        // -1, which onCacheProgress ignores.
        if (!TextUtils.isEmpty(event.getValue()) && event.getValue().equals(bookId)) {
            return BookChapterCacheManager.getInstance().getCacheProgress(bookId);
        } else {
            return -1;
        }
    }

    @Override
    public void showError() {
        // Lets the refresh layout show its error state, from which a reload runs the listener set
        // in initClick.
        mRefreshLayout.showError();
    }

    @Override
    public void complete() {
        mRefreshLayout.showFinish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_KEY_BOOK_ID, bookId);
        outState.putString(EXTRA_COPYRIGHT_CP_ID, copyrightCpId);
        outState.putString(EXTRA_OPERATION_CP_ID, operationCpId);
    }

    /**
     * Returns true at the first id found in Constants.FREE_DISTRIBUTOR_IDS, and false for a null
     * list, an empty list or no match.
     */
    private boolean containsFreeTag(List<String> tags) {
        if (null != tags) {
            for (String s : tags) {
                if (Constants.FREE_DISTRIBUTOR_IDS.contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void showBookDetail(BookDetailBean bookDetail, List<BookDetailBean> similarBooks, ChapterContent chapterContent) {
        // bookDetail must be stored before refreshShelfState runs below, because a new shelf
        // record is built from it.
        this.bookDetail = bookDetail;
        this.bookTitle = bookDetail.getTitle();
        // The same cover is loaded twice: once as a bitmap into the shadowed cover through
        // coverTarget, and once blurred by BlurTransformation with radius 30 and sampling 3 as the
        // header background.
        Glide.with(this)
                .load(bookDetail.getCover())
                .asBitmap()
                .placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_book_load_error)
                .into(coverTarget);
        Glide.with(this)
                .load(bookDetail.getCover())
                .placeholder(R.drawable.ic_book_detail_top_bg)
                .error(R.drawable.ic_book_load_error)
                .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(this, 30, 3)})
                .into(mTopBgIv);
        mTitleTv.setText(bookDetail.getTitle());
        mAuthorTv.setText(bookDetail.getAuthor());
        mTypeTv.setText(bookDetail.getCategory());
        // A status of 0 shows the not-finished text, and any other value shows the finished text.
        mIsOverTv.setText(getString(bookDetail.getStatus() == 0 ?
                R.string.book_detail_activity_status_not_over : R.string.book_detail_activity_status_over));
        // The count is shown in units of ten thousand using integer division, so 123456 shows as
        // 12 and 9999 shows as 0. A count of 0 shows "-".
        if (bookDetail.getWordCount() != 0) {
            mWordCountTv.setText(getResources().getString(R.string.nb_book_word, String.valueOf(bookDetail.getWordCount() / 10000)));
        } else {
            mWordCountTv.setText(getResources().getString(R.string.nb_book_word, "-"));
        }
        briefIntroFragment.setIntro(bookDetail.getIntro());
        refreshShelfState();
        showRelatedBooks(similarBooks);
        showTags(bookDetail.getTags());
        briefIntroFragment.setBookDetail(bookDetail);
        briefIntroFragment.setChapterContent(chapterContent);
    }

    /**
     * Draws the stored cache state when the page loads. It works like onCacheProgress, but with no
     * toast at 100. Below 100, a logged-in user whose VIP status is 1 and who already has cache
     * for this book gets the download resumed, and its progress events then drive onCacheProgress.
     * For example, 30 with VIP status 1 and existing cache shows 30% and resumes.
     */
    private void updateCacheView(int progress) {
        if (progress<100){
            mBookDetailLegalCacheCircleView.setVisibility(View.VISIBLE);
            mBookDetailLegalCacheCircleView.setPercentage(progress);
            mBookDetailLegalCacheImage.setVisibility(View.GONE);
            mBookDetailLegalCacheTv.setText("缓存" + progress + "%");
            mBookDetailLegalCacheTv.setTextColor(getResources().getColor(R.color.common_text_light));
            if (LoginManager.getInstance().isLoggedIn()&&LoginManager.getInstance().getUserDetail()!=null&&
                    LoginManager.getInstance().getUserDetail().getVipStatus()==1){
                if (BookChapterCacheManager.getInstance().hasCache(bookId)){
                    BookChapterCacheManager.getInstance().resumeDownload(bookId, new DownloadCallback() {
                        @Override
                        public void onFinish(String bookId) {

                        }

                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onProgress(String bookId, int curChapter, int count) {
                            EventBus.getInstance().post(new ValueEvent(bookId));
                        }
                    });
                }
            }
        }else {
            mBookDetailLegalCacheCircleView.setVisibility(View.GONE);
            mBookDetailLegalCacheImage.setVisibility(View.VISIBLE);
            mBookDetailLegalCacheImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_book_detail_cache_success));
            mBookDetailLegalCacheTv.setText("已缓存");
            mBookDetailLegalCacheTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mBookDetailLegalCacheLi.setEnabled(false);
        }
    }

    /**
     * The shelf is the source of truth for this book. If the book is not stored, a new
     * CollBookBean is built from the loaded detail; a stored book off the shelf is kept as it is.
     * Either way the add buttons are enabled. If it is on the shelf, the book is marked as in the
     * shelf and both add controls are disabled.
     */
    private void refreshShelfState() {
        collBook = CollBookManager.getInstance().getCollBook(bookId);
        if (collBook == null || !collBook.isInShelf()) {
            if (collBook == null) {
                // Without loaded details no record can be built, so the method returns and leaves
                // both buttons as they are.
                if (bookDetail == null) {
                    return;
                }
                collBook = bookDetail.createCollBookBean();
                collBook.initDefaults();
                // Gives the new record the resolved id, the same key this method looks it up by.
                collBook.setBookId(bookId);
            }
            mAddShelfBtn.setEnabled(true);
            bookDetailLegalAddBookShelfLi.setEnabled(true);
        } else {
            inShelf = true;
            mAddShelfBtn.setEnabled(false);
            mAddShelfBtn.setText("已加入书架");
            mAddShelfBtn.setTextColor(getResources().getColor(R.color.common_text_light));
            bookDetailLegalAddBookShelfLi.setEnabled(false);
            mBookDetailLegalAddBookShelfTv.setText("已加入书架");
            mBookDetailLegalAddBookShelfTv.setTextColor(getResources().getColor(R.color.common_text_light));
            mBookDetailLegalAddBookShelfTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void showRelatedBooks(List<BookDetailBean> similarBooks) {
        briefIntroFragment.setRelatedBooks(bookId, similarBooks);
    }

    private void showTags(List<String> tags) {
        briefIntroFragment.setTags(tags);
    }

    @Override
    public void showLoading() {
        // Shows the dialog only when showAddProgress is set. It is created once with its title and
        // then reused.
        if (showAddProgress) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("正在添加到书架中");
            }
            progressDialog.show();
        }
    }

    private ProgressDialog progressDialog;

    @Override
    public void onAddShelfSuccess() {
        if (showAddProgress && progressDialog != null) {
            progressDialog.dismiss();
        }
        refreshShelfState();
        ToastUtils.show("加入书架成功");


    }

    @Override
    public void onAddShelfFailure() {
        // A failure is ignored once the page already considers the book on the shelf, so no
        // failure toast is shown.
        if (inShelf) {
            return;
        }
        if (showAddProgress && progressDialog != null) {
            progressDialog.dismiss();
        }
        ToastUtils.show("加入书架失败！");

    }

    /**
     * Tells the first resume, which follows the initial load, apart from later resumes.
     */
    private boolean isFirstResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        // On later resumes it reads the store again to pick up a shelf addition made while another
        // screen was on top. It can only move the page into the in-shelf state, never out of it.
        CollBookBean stored = isFirstResume || bookId == null ? null : CollBookManager.getInstance().getCollBook(bookId);
        if (stored != null && stored.isInShelf()) {
            inShelf = true;
            refreshShelfState();
        }
        isFirstResume = false;
    }

    @Override
    protected MvpContract.MvpPresenter bindPresenter() {
        return createPresenter();
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_book_detail;
    }
}
