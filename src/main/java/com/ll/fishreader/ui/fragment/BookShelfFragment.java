/*
 * Shows the user's book shelf as a three-column grid with a top bar for coins, search and welfare.
 * It keeps the shelf's header, an optional promo header and a footer in step with the books it
 * gets. Data comes from the presenter: initPresenter subscribes to bus events and starts the first
 * requests, and the presenter answers through showBooks, showTemplates, showCoinInfo, showTip and
 * onRefreshComplete. Pull-to-refresh, reloadAll, resume and visibility changes send the load
 * requests again. The firstLoad and firstResume flags make certain steps run once. The footer and
 * promo header are built lazily and kept in fields, so each is added to the adapter at most once.
 */
package com.ll.fishreader.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.ll.fishreader.App;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.booksearch.activity.SearchActivity;
import com.ll.fishreader.bookshelf.BookShelfInserter;
import com.ll.fishreader.bookshelf.activity.BookShelfEditActivity;
import com.ll.fishreader.bookshelf.model.bean.BookShelfCoinInfo;
import com.ll.fishreader.bookshelf.model.bean.BookShelfItem;
import com.ll.fishreader.event.ItemEvent;
import com.ll.fishreader.event.RefreshEvent;
import com.ll.fishreader.event.ResetEvent;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.event.LoginStateEvent;
import com.ll.fishreader.login.event.LogoutEvent;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.CollBookManager;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.presenter.BookShelfPresenter;
import com.ll.fishreader.presenter.callback.Refreshable;
import com.ll.fishreader.presenter.contract.BookShelfContract;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.stat.Analytics;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.ui.adapter.BookShelfAdapter;
import com.ll.fishreader.ui.base.BaseMVPFragment;
import com.ll.fishreader.ui.base.MvpContract;
import com.ll.fishreader.ui.dialog.BookShelfFishCoinDialog;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.utils.TipFlags;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.fishreader.webview.FishReaderWebViewActivity;
import com.ll.fishreader.widget.common.book.BookShelfHeaderView;
import com.ll.fishreader.widget.common.book.FooterView;
import com.ll.fishreader.widget.common.book.PromoHeaderView;
import com.ll.fishreader.widget.decoration.GridSpacingItemDecoration;
import com.ll.fishreader.widget.refresh.ScrollRefreshRecyclerView;
import com.ll.paofureader.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书架界面
 */
public class BookShelfFragment extends BaseMVPFragment implements BookShelfContract.View,
        Refreshable {
    private static final String TAG = "BookShelfFragment";

    /**
     * Cleared by the first showBooks call, which alone starts the refresh spinner and asks for
     * book details.
     */
    private boolean firstLoad = true;
    /**
     * Stays true until the first onResume; while it is true, setUserVisibleHint does not send load
     * requests, because the initial requests are already running.
     */
    private boolean firstResume = true;

    @BindView(R.id.book_shelf_rv_content)
    ScrollRefreshRecyclerView mRvContent;
    @BindView(R.id.book_shelf_top_bg_image)
    ImageView mBookShelfTopBgImage;
    @BindView(R.id.read_time_tips_tv)
    TextView mReadTimeTipsTv;
    @BindView(R.id.coin_image)
    ImageView mCoinImage;
    @BindView(R.id.welfare_image)
    ImageView mWelfareImage;
    @BindView(R.id.welfare_tip_view)
    View mWelfareRedPointView;
    @BindView(R.id.search_image)
    ImageView mSearchImage;
    @BindView(R.id.book_shelf_head_cl)
    ConstraintLayout mBookShelfHeadCl;

    /**
     * Built in initRecyclerView from initData; initListeners sets click listeners on it, so it
     * must exist by then.
     */
    private BookShelfAdapter adapter;
    /**
     * Null exactly when no footer is attached; every path that removes the footer also clears this
     * field, so ensureFooterView can add it again later.
     */
    private FooterView footerView;
    /**
     * Null exactly when the promo header is not in the adapter; ensurePromoHeaderView and
     * removePromoHeaderView keep the two in step.
     */
    private PromoHeaderView promoHeaderView;
    /**
     * Last non-null coin info from showCoinInfo; while it is null, onCoinAreaClick shows a wait
     * toast instead of the dialog.
     */
    private BookShelfCoinInfo coinInfo;
    private BookShelfHeaderView bookShelfHeaderView;

    @Override
    protected MvpContract.MvpPresenter newPresenter() {
        return createPresenter();
    }

    /**
     * Protected, so a subclass can return another presenter; newPresenter delegates here.
     */
    protected BookShelfContract.Presenter createPresenter() {
        return new BookShelfPresenter();
    }

    @Override
    protected void initViews(View screen, @Nullable Bundle savedInstanceState, View root) {
        // Sets the header row's top margin to the status bar height, so the row sits below the
        // status bar.
        int statusBarHeight = TipFlags.getStatusBarHeight(getContext());
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mBookShelfHeadCl
                .getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        mBookShelfHeadCl.setLayoutParams(layoutParams);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initRecyclerView();
        // The top background fades out over the first 60 dp of scrolling.
        final int topBgThreshold = DensityUtils.dp2px(60.0F);
        mRvContent.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Uses the list's absolute scroll offset rather than summing dy. With a 180 px
                // threshold and an offset of 90, alpha is 1 - 90/180 = 0.5; at 180 or more the
                // image is hidden.
                int scrollY = mRvContent.getRecyclerView().computeVerticalScrollOffset();
                if (scrollY < topBgThreshold) {
                    mBookShelfTopBgImage.setAlpha(1.0f - (float) scrollY / (float) topBgThreshold);
                    mBookShelfTopBgImage.setVisibility(View.VISIBLE);
                } else {
                    mBookShelfTopBgImage.setVisibility(View.GONE);
                }
            }
        });
        // The welfare entry starts hidden, and nothing in this class makes it visible again.
        mWelfareImage.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mRvContent.setOnRefreshListener(this::onRefresh);
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemLongClickListener(this::onItemLongClick);
        mReadTimeTipsTv.setOnClickListener(this::onReadTipsClick);
        mCoinImage.setOnClickListener(this::onCoinClick);
        mSearchImage.setOnClickListener(this::onSearchClick);
        mWelfareImage.setOnClickListener(this::onWelfareClick);
    }

    /**
     * Sends the same three requests as reloadAll. The spinner starts even when there is no
     * presenter.
     */
    private void onRefresh() {
        mRvContent.startRefresh();
        if (presenter != null) {
            ((BookShelfContract.Presenter) presenter).loadBooks(getContext());
            ((BookShelfContract.Presenter) presenter).loadBookDetails();
            ((BookShelfContract.Presenter) presenter).syncProgress();
        }
    }

    private void onItemClick(View view, int position) {
        BookShelfItem item = adapter.getItem(position);
        // Positions that have no book item are ignored.
        if (item == null || item.collBook == null) {
            return;
        }

        CollBookBean book = item.collBook;
        // Online books open in a web page instead of the reader. The cover is URL-encoded (UTF-8)
        // because it is passed as a query value.
        if (book.isOnline()) {
            // 掉落的书走小说链接
            String url = UrlConfig.getDropBookUrl() + "?bookId=" + book.getBookId();
            // 带上bookCover参数
            url += "&bookCover=" + (book.getCover() == null ? "" : Uri.encode(book.getCover()));
            // 带上curpage参数
            url += "&curpage=dropbook";

            FishReaderWebViewActivity.start(getContext(), url);
        } else {
            // 上报
            HashMap<String, String> params = new HashMap<>();
            // Click report: attr is the book id, p2 is the 1-based position (position 0 is sent as
            // "1"), and rst marks whether the book is operated. is_online is always "0" here,
            // because online books took the other branch.
            params.put("attr", item.collBook.getBookId());
            params.put("p2", String.valueOf(position + 1));
            params.put("is_online", item.collBook.isOnline() ? "1" : "0");
            params.put("rst", item.collBook.isOperated() ? "运营" : "自选");
            ReportUtils.count(App.getInstance(), "bookrack_booklist_0_click", params);

            // Clicking an operated book clears its flag, saves it locally and inserts it through
            // BookShelfInserter with this fragment's disposable, before the reader opens.
            if (item.collBook.isOperated()) {
                book.setOperated(false);
                CollBookManager.getInstance().saveCollBook(book);
                book.setOperated(false);
                BookShelfInserter.insert(book, disposable, null);
            }

            ReadActivity.start(getContext(), book, true, book.getReadParam(), null);
        }
    }

    /**
     * A long press on any book opens the shelf editor and reports the click; it returns true to
     * mark the press as handled.
     */
    private boolean onItemLongClick(View view, int position) {
        BookShelfEditActivity.start(getContext());
        // 上报
        HashMap<String, String> params = new HashMap<>();
        ReportUtils.count(App.getInstance(), "bookrack_cabj_0_click", params);
        return true;
    }

    /**
     * The tips text and the coin image share one handler, onCoinAreaClick.
     */
    private void onReadTipsClick(View view) {
        onCoinAreaClick();
    }

    private void onCoinClick(View view) {
        onCoinAreaClick();
    }

    private void onSearchClick(View view) {
        SearchActivity.start(getContext());
        // 上报
        HashMap<String, String> params = new HashMap<>();
        params.put("attr", "");
        ReportUtils.count(App.getInstance(), "bookrack_search_0_click", params);
    }

    /**
     * Reports the event, then sends a local broadcast with the action "gotoWelfarePage". The
     * broadcast is skipped when the fragment has no context.
     */
    private void onWelfareClick(View view) {
        Analytics.event("qdan").report();
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent("gotoWelfarePage");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * After the base setup, it subscribes to events and then asks for a remote shelf sync,
     * recommendations and the local books.
     */
    @Override
    protected void initPresenter() {
        super.initPresenter();
        subscribeEvents();
        ((BookShelfContract.Presenter) presenter).syncRemoteShelf();
        ((BookShelfContract.Presenter) presenter).requestRecommend();
        ((BookShelfContract.Presenter) presenter).loadBooks(getContext());
    }

    // 接收事件
    private void subscribeEvents() {
        // Each subscription goes to addDisposable. Only the ItemEvent stream is moved to the main
        // thread, because its handler changes the adapter; the other handlers only call the
        // presenter.
        addDisposable(
                EventBus.getInstance()
                        .ofType(RefreshEvent.class)
                        .subscribe(this::onRefreshEvent));
        addDisposable(
                EventBus.getInstance()
                        .ofType(ResetEvent.class)
                        .subscribe(this::onResetEvent));
        addDisposable(
                EventBus.getInstance()
                        .ofType(LoginStateEvent.class)
                        .subscribe(this::onLoginStateEvent));
        addDisposable(
                EventBus.getInstance()
                        .ofType(LogoutEvent.class)
                        .subscribe(this::onLogoutEvent));
        addDisposable(
                EventBus.getInstance()
                        .ofType(ItemEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onBookRemoved));
    }

    /**
     * A refresh event reloads only the collected books.
     */
    private void onRefreshEvent(RefreshEvent event) throws Exception {
        ((BookShelfContract.Presenter) presenter).loadCollBooks();
    }

    /**
     * A reset reloads both the books and the collected books.
     */
    private void onResetEvent(ResetEvent event) throws Exception {
        ((BookShelfContract.Presenter) presenter).loadBooks(getContext());
        ((BookShelfContract.Presenter) presenter).loadCollBooks();
    }

    /**
     * After a successful login it reloads both lists and syncs the remote shelf; a failed login is
     * ignored.
     */
    private void onLoginStateEvent(LoginStateEvent event) throws Exception {
        if (event.isSuccess()) {
            ((BookShelfContract.Presenter) presenter).loadBooks(getContext());
            ((BookShelfContract.Presenter) presenter).loadCollBooks();
            ((BookShelfContract.Presenter) presenter).syncRemoteShelf();
        }
    }

    /**
     * A successful logout reloads both lists but does not sync the remote shelf.
     */
    private void onLogoutEvent(LogoutEvent event) throws Exception {
        if (event.isSuccess()) {
            ((BookShelfContract.Presenter) presenter).loadBooks(getContext());
            ((BookShelfContract.Presenter) presenter).loadCollBooks();
        }
    }

    /**
     * Matches the item by book id and stops at the first match, so if two items share an id, only
     * one is removed per event.
     */
    private void onBookRemoved(ItemEvent event) throws Exception {
        // 查找书籍
        BookShelfItem toBeRemoved = null;
        for (BookShelfItem item : adapter.getItems()) {
            if (item.collBook.getBookId().equals(event.item.collBook.getBookId())) {
                toBeRemoved = item;
                break;
            }
        }
        adapter.removeItem(toBeRemoved);
        // 隐藏footer
        if (adapter.getItemSize() == 0) {
            footerView = null;
            adapter.removeAllFooterView();
            adapter.notifyDataSetChanged();
        }
    }

    // 展示书籍
    @Override
    public void showBooks(List<CollBookBean> books) {
        // For a null or empty list, the shelf shows the empty state, drops the footer and promo
        // header, and the adapter gets an empty list. Otherwise each book is wrapped in a new
        // BookShelfItem.
        List<BookShelfItem> items = new ArrayList<>();
        if (books == null || books.size() <= 0) {
            bookShelfHeaderView.showEmpty();
            adapter.removeAllFooterView();
            footerView = null;
            removePromoHeaderView();
        } else {
            bookShelfHeaderView.hideEmpty();
            ensureFooterView();
            // 把books加入items
            for (CollBookBean book : books) {
                BookShelfItem item = new BookShelfItem();
                item.collBook = book;
                items.add(item);
            }
        }
        adapter.refreshItems(items);
        // Runs only on the first delivery: it starts the refresh spinner and asks for book
        // details.
        if (firstLoad) {
            firstLoad = false;
            mRvContent.startRefresh();
            ((BookShelfContract.Presenter) presenter).loadBookDetails();
        }
    }

    private void ensureFooterView() {
        if (footerView == null) {
            footerView = new FooterView(getContext());
            adapter.addFooterView(footerView);
        }
    }

    // 刷新完成的动作
    @Override
    public void onRefreshComplete() {
        // Stops the spinner only if it is running, then always reloads the collected books.
        if (mRvContent.isRefreshing()) {
            mRvContent.finishRefresh();
        }
        ((BookShelfContract.Presenter) presenter).loadCollBooks();
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void showTip(String tip) {
        // Stops any running refresh before showing the tip in the list.
        if (mRvContent.isRefreshing()) {
            mRvContent.finishRefresh();
        }
        mRvContent.setTip(tip);
        mRvContent.showTip();
    }

    @Override
    public void showCoinInfo(BookShelfCoinInfo coinInfo) {
        // A null info is ignored, so the last coin info and the views stay as they were.
        if (coinInfo != null) {
            this.coinInfo = coinInfo;
            // On API 24 and up, the flags overload of Html.fromHtml is used, with legacy mode;
            // older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mReadTimeTipsTv.setText(Html.fromHtml(coinInfo.getReadTimeTips(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mReadTimeTipsTv.setText(Html.fromHtml(coinInfo.getReadTimeTips()));
            }

            // When logged in, it shows the coin icon and shows the red dot only for a non-zero
            // count; when logged out, it shows the login icon and never the red dot.
            if (LoginManager.getInstance().isLogin()) {
                mCoinImage.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_book_shelf_gold_coin));

                if (coinInfo.getRedPointCount() == 0) {
                    mWelfareRedPointView.setVisibility(View.GONE);
                } else {
                    mWelfareRedPointView.setVisibility(View.VISIBLE);
                }
            } else {
                mCoinImage.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_book_shelf_login));
                mWelfareRedPointView.setVisibility(View.GONE);
            }

            // header 金币样式更新
            bookShelfHeaderView.updateCoinInfo(coinInfo);
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showTemplates(List<TemplateBase> templates) {
        // Only the first template counts: the promo header shows if that template has at least one
        // item and the shelf is not in its empty state; otherwise the header is removed.
        boolean showPromoHeaderView = false;
        if (templates != null && templates.size() > 0) {
            TemplateBase template = templates.get(0);
            if (template.getItems() != null && template.getItems().size() > 0) {
                showPromoHeaderView = true;
            }
        }

        if (showPromoHeaderView && !bookShelfHeaderView.isShowingEmpty()) {
            ensurePromoHeaderView();
            // The adapter is notified after the header may have been added and before the template
            // is bound.
            adapter.notifyDataSetChanged();
            promoHeaderView.bindTemplate(templates.get(0));
        } else {
            removePromoHeaderView();
        }
    }

    /**
     * 如果PromoHeaderView不存在，则创建之，并加入adapter
     */
    private void ensurePromoHeaderView() {
        if (promoHeaderView == null) {
            promoHeaderView = new PromoHeaderView(getContext());
            adapter.addHeaderView(promoHeaderView);
        }
    }

    private void removePromoHeaderView() {
        // Does nothing when no promo header is attached, so it can be called again safely.
        if (promoHeaderView != null) {
            adapter.removeHeaderView(promoHeaderView);
            promoHeaderView = null;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does the same as pull-to-refresh.
     */
    @Override
    public void reloadAll() {
        mRvContent.startRefresh();
        if (presenter != null) {
            ((BookShelfContract.Presenter) presenter).loadBooks(getContext());
            ((BookShelfContract.Presenter) presenter).loadBookDetails();
            ((BookShelfContract.Presenter) presenter).syncProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads only the collected books. Later resumes reload books and details,
        // but only while the fragment is visible to the user.
        if (firstResume) {
            firstResume = false;
            loadCollBooks();
        } else {
            if (getUserVisibleHint()) {
                ((BookShelfContract.Presenter) presenter).loadBooks(getContext());
                ((BookShelfContract.Presenter) presenter).loadBookDetails();
            }
        }

        if (getUserVisibleHint()) {
            updateTopBg();
        }
    }

    /**
     * This can be called before the views exist, hence the null check on the header. The load
     * requests run only after the first onResume has cleared firstResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (bookShelfHeaderView != null) {
            if (isVisibleToUser) {
                bookShelfHeaderView.onVisible();
            } else {
                bookShelfHeaderView.onInvisible();
            }
        }

        if (isVisibleToUser) {
            if (!firstResume) {
                loadCollBooks();
                ((BookShelfContract.Presenter) presenter).loadBooks(getContext());
                ((BookShelfContract.Presenter) presenter).loadBookDetails();
            }
            updateTopBg();
        }
    }

    /**
     * A logged-in user with coin info gets the coin dialog. A logged-in user without it gets a
     * wait toast. A logged-out user is sent to login.
     */
    private void onCoinAreaClick() {
        if (LoginManager.getInstance().isLogin()) {
            if (coinInfo != null) {
                new BookShelfFishCoinDialog(getContext(), coinInfo.getDialogTitle(), coinInfo
                        .getDialogContent()).show();
                ActionStat.of("jbtc").report();
            } else {
                ToastUtils.show("正在获取数据，请稍后再试");
            }
        } else {
            Analytics.event("ljdl").report();
            LoginManager.login(getContext());
        }
    }

    private void loadCollBooks() {
        ((BookShelfContract.Presenter) presenter).loadCollBooks();
    }

    /**
     * Returns early before initRecyclerView has built the header.
     */
    private void updateTopBg() {
        if (bookShelfHeaderView == null) {
            return;
        }

        // 是否有最近阅读信息
        boolean haveLastReadInfo = false;

        // Recent-read state comes from whether CollBookManager has a last-read book.
        if (CollBookManager.getInstance().getLastRead() != null) {
            haveLastReadInfo = true;
        }

        // 更新header view的展示
        bookShelfHeaderView.setHasRecentRead(haveLastReadInfo);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                mBookShelfTopBgImage.getLayoutParams();
        // With a recent read, the tall background (120 dp) is used; otherwise the short one (88
        // dp) is used.
        if (haveLastReadInfo) {
            mBookShelfTopBgImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_book_shelf_top_bg));
            layoutParams.height = DensityUtils.dp2px(120.0F);
        } else {
            mBookShelfTopBgImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_book_shelf_top_bg_no_recent_read));
            layoutParams.height = DensityUtils.dp2px(88.0F);
        }
        mBookShelfTopBgImage.setLayoutParams(layoutParams);
    }

    private void initRecyclerView() {
        adapter = new BookShelfAdapter();

        // The span count 3 here must match the full-row span returned below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The headers and the footer (negative view types) fill the whole row. Every book
                // takes one of the three columns.
                if (adapter.getItemViewType(position) < 0) {
                    return 3;
                }

                return 1;
            }
        });
        mRvContent.setLayoutManager(gridLayoutManager);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(14f, 15f, 14f, 4f, true);
        mRvContent.addItemDecoration(itemDecoration);

        // The shelf header is added before the adapter is attached, so it is always present; the
        // promo header and footer are added later as needed.
        bookShelfHeaderView = new BookShelfHeaderView(getContext());
        adapter.addHeaderView(bookShelfHeaderView);

        mRvContent.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookshelf;
    }
}
