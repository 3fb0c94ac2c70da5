/*
 * Shows book rankings in two pages, one per gender, inside a ViewPager, with a vertical list of
 * ranking categories beside them. The activity holds the shared state: the current gender label
 * and the sort type. Each page's RankListView reads that state when it asks its own
 * BookSortListPresenter for data, and when it reports analytics. Picking a category changes
 * sortType and reloads both pages from page 1. Switching pages, by swipe or by tab click, moves
 * the exposure-reporting flag to the list on screen. Its view holders then report each book once
 * as it is bound.
 */
package com.ll.fishreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ll.fishreader.App;
import com.ll.fishreader.analytics.Analytics;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.presenter.BookSortListPresenter;
import com.ll.fishreader.model.bean.BookListItem;
import com.ll.fishreader.model.flag.BookSortListType;
import com.ll.fishreader.presenter.contract.sortlist.BookListView;
import com.ll.fishreader.ui.adapter.RankCategoryAdapter;
import com.ll.fishreader.ui.base.BaseReportActivity;
import com.ll.fishreader.ui.base.adapter.BaseViewHolder;
import com.ll.fishreader.widget.adapter.BaseListAdapter;
import com.ll.fishreader.widget.base.BaseViewPager;
import com.ll.fishreader.widget.common.book.CommonBookItemHorizontal;
import com.ll.paofureader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 */

public class RankActivity extends BaseReportActivity implements BookListView {

    /**
     * Tab identifiers passed to updateTabStyle; MALE_TAB goes with pager page 0 and FEMALE_TAB
     * with page 1.
     */
    public static final int MALE_TAB = 1;
    public static final int FEMALE_TAB = 2;

    /**
     * Number of books asked for in each page request, both for a reload and for load-more.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Gender values sent to the presenter, and compared against the "gender" intent extra.
     */
    private static final String MALE_GENDER = "male";
    private static final String FEMALE_GENDER = "female";

    @BindView(R.id.activity_back_img)
    protected ImageView mBack;
    @BindView(R.id.activity_title_text_male)
    protected TextView mTabMale;
    @BindView(R.id.activity_title_text_female)
    protected TextView mTabFemale;
    @BindView(R.id.activity_rank_viewpager)
    protected BaseViewPager mViewPager;
    @BindView(R.id.rank_top_info_tv)
    protected TextView mTopInfoTv;
    @BindView(R.id.rank_category_rv)
    protected RecyclerView mCategoryRv;
    private Unbinder unbinder;

    /**
     * Owns both RankListViews; onDestroy and reloadPages go through it to reach every list.
     */
    private RankPagerAdapter pagerAdapter;

    private RankCategoryAdapter categoryAdapter;

    private RankListView maleListView;
    private RankListView femaleListView;

    /**
     * Gender of the page now on screen. It is used for tab guards and for analytics labels, not
     * for requests: each RankListView keeps its own fixed gender.
     */
    private String gender = MALE_GENDER;
    /**
     * Read by every list request, click report, exposure report and row bind at the moment they
     * run, so a change is applied by reloading both lists.
     */
    private BookSortListType sortType = BookSortListType.POPULAR;

    /**
     * Indexed by the category list position, in the same order as rankDescriptions and the
     * sortType chain in onCategoryClick, so the three must stay aligned. Only the first entry is
     * constructed with true, which matches the POPULAR default and the description shown at index
     * 0.
     */
    private List<RankCategoryAdapter.RankCategory> rankTypes = new ArrayList<RankCategoryAdapter.RankCategory>() {
        {
            add(new RankCategoryAdapter.RankCategory("人气榜", "rqb", true));
            add(new RankCategoryAdapter.RankCategory("热搜榜", "rsb", false));
            add(new RankCategoryAdapter.RankCategory("飙升榜", "bsb", false));
            add(new RankCategoryAdapter.RankCategory("收藏榜", "scb", false));
            add(new RankCategoryAdapter.RankCategory("好评榜", "hpb", false));
            add(new RankCategoryAdapter.RankCategory("留存榜", "lcb", false));
        }
    };

    /**
     * One description per entry of rankTypes, at the same index; onCategoryClick shows the one for
     * the picked position in mTopInfoTv.
     */
    private List<String> rankDescriptions = new ArrayList<String>() {
        {
            add("按近7天人气值和阅读综合排序");
            add("按近7天搜索次数和阅读综合排序");
            add("按近7天阅读数增量和阅读综合排序");
            add("按近7天加入书架人数和阅读综合排序");
            add("按照评分和阅读综合排序");
            add("按近7天被用户连续阅读的比例排序");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        // Binding must come before the steps below, since they all touch the bound views.
        unbinder = ButterKnife.bind(this);
        applyStatusBarStyle();
        initEvents();
        // initPager ends by loading both lists, so data requests start as soon as the screen is
        // created.
        initPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests still running end with the screen.
        for (RankListView rankListView : pagerAdapter.getListViews()) {
            rankListView.presenter.detachView();
        }
        // Unbinding clears the bound view fields and the tab click listeners installed by the
        // binding class.
        unbinder.unbind();
    }

    private void applyStatusBarStyle() {
        // From API 21 the status bar colour is set to transparent. On API 19–20 the
        // translucent-status flag is added instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | attributes.flags);
        }

        // From API 23 the light-status-bar flag is added on top of the existing visibility flags,
        // so that status icons are drawn dark.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void initEvents() {
        mBack.setOnClickListener((View view) -> onBackClick(view));
        // Sets the male style first; initPager may switch it to the female style once the intent
        // has been read.
        updateTabStyle(MALE_TAB);
    }

    private void onBackClick(View view) {
        finish();
        // finish() only schedules the activity to close, so the report after it still runs.
        Analytics.click("return").report();
    }

    private void initPager() {
        mTopInfoTv.setText(rankDescriptions.get(0));
        categoryAdapter = new RankCategoryAdapter();
        categoryAdapter.addItems(rankTypes);
        mCategoryRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCategoryRv.setAdapter(categoryAdapter);

        // Page 0 is the male list and page 1 the female list. This order is what
        // MALE_TAB/FEMALE_TAB, onPageSelected and onClick rely on.
        pagerAdapter = new RankPagerAdapter();
        maleListView = new RankListView(MALE_GENDER);
        femaleListView = new RankListView(FEMALE_GENDER);
        pagerAdapter.addView(maleListView);
        pagerAdapter.addView(femaleListView);

        Intent intent = getIntent();
        // A missing or unrecognised "gender" extra leaves the male page. Only the exact value
        // "female" opens the female page.
        int goTab = MALE_TAB;
        if (intent != null) {
            if (FEMALE_GENDER.equals(intent.getStringExtra("gender"))) {
                goTab = FEMALE_TAB;
            } else {
                goTab = MALE_TAB;
            }
        }

        mViewPager.setAdapter(pagerAdapter);

        // 默认进入相应的榜单
        // Only the list of the page opened first starts with exposure reporting on; the other is
        // switched on by onPageSelected when its page is selected.
        if (goTab == MALE_TAB) {
            gender = MALE_GENDER;
            maleListView.setSelected(true);
            mViewPager.setCurrentItem(0);
            updateTabStyle(MALE_TAB);
        } else {
            gender = FEMALE_GENDER;
            femaleListView.setSelected(true);
            mViewPager.setCurrentItem(1);
            updateTabStyle(FEMALE_TAB);
        }
        // Registered after the initial setCurrentItem, so that first selection does not reach this
        // listener. gender, tab style and the selected list are set directly above instead.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 leave gender and the tab style unchanged.
                if (position == 0) {
                    gender = MALE_GENDER;
                    updateTabStyle(MALE_TAB);
                } else if (position == 1) {
                    gender = FEMALE_GENDER;
                    updateTabStyle(FEMALE_TAB);
                }

                // 对应的页面展示埋点
                for (RankListView rankListView : pagerAdapter.getListViews()) {
                    rankListView.setSelected(false);
                }
                RankListView currentListView = pagerAdapter.getListView(position);
                if (currentListView != null) {
                    currentListView.setSelected(true);
                    currentListView.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 排行榜种类切换
        categoryAdapter.setOnItemClickListener((view, position) -> onCategoryClick(view, position));

        // 加载数据
        reloadPages();
    }

    /**
     * Worked example: pos 2 shows the third description, sets sortType to SOARING, marks the third
     * category selected, reports "bsb" with the current gender label, and reloads both lists from
     * page 1. A pos outside 0–5 throws at rankDescriptions.get before any state changes.
     */
    private void onCategoryClick(View view, int pos) {
        mTopInfoTv.setText(rankDescriptions.get(pos));
        // Clearing every selection first leaves exactly one category highlighted after the next
        // steps.
        for (RankCategoryAdapter.RankCategory rankCategory : categoryAdapter.getItems()) {
            rankCategory.setSelected(false);
        }
        if (pos == 0) {
            sortType = BookSortListType.POPULAR;
        } else if (pos == 1) {
            sortType = BookSortListType.HOTSEARCH;
        } else if (pos == 2) {
            sortType = BookSortListType.SOARING;
        } else if (pos == 3) {
            sortType = BookSortListType.COLLECTION;
        } else if (pos == 4) {
            sortType = BookSortListType.SCORE;
        } else if (pos == 5) {
            sortType = BookSortListType.RETAIN;
        }
        categoryAdapter.getItem(pos).setSelected(true);
        categoryAdapter.notifyDataSetChanged();

        // 埋点 & 重新刷新
        reportEvent(rankTypes.get(pos).getEventId());
        reloadPages();
    }

    private void reportEvent(String actionId) {
        // curpage_id holds the Chinese label of the page on screen, taken from the activity's
        // gender field.
        Analytics.click(actionId).putString("curpage_id", getGenderLabel()).report();
    }

    private void reloadPages() {
        // Both gender lists are reloaded, not only the visible one, so the hidden page already
        // matches the new sortType when it is shown.
        pagerAdapter.reloadAll();
    }

    @OnClick({R.id.activity_title_text_male, R.id.activity_title_text_female})
    protected void onClick(View view) {
        // The guard skips a tab that is already current. When the page does change, onPageSelected
        // also sets gender and the style, so those lines repeat work that the listener finishes,
        // including moving exposure reporting.
        switch (view.getId()) {
            case R.id.activity_title_text_male:
                if (!gender.equals(MALE_GENDER)) {
                    updateTabStyle(MALE_TAB);
                    gender = MALE_GENDER;
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.activity_title_text_female:
                if (!gender.equals(FEMALE_GENDER)) {
                    updateTabStyle(FEMALE_TAB);
                    gender = FEMALE_GENDER;
                    mViewPager.setCurrentItem(1);
                }
                break;
        }
    }
    /**
     * getDimension returns pixels, which is why the style helpers set the text size with
     * COMPLEX_UNIT_PX.
     */
    private void updateTabStyle(int tab) {
        final float selectTextSize = getResources().getDimension(R.dimen.common_text_size_20);
        final float unselectTextSize = getResources().getDimension(R.dimen.common_text_size_16);

        final int selectTextColor = getResources().getColor(R.color.common_text_dark);
        final int unselectTextColor = getResources().getColor(R.color.common_text_light);

        if (tab == MALE_TAB) {
            styleSelectedTab(mTabMale, selectTextSize, selectTextColor);
            // The unselected tab is baseline-aligned to the selected tab, so the two texts share a
            // baseline despite their different sizes.
            styleUnselectedTab(mTabFemale, unselectTextSize, unselectTextColor, R.id.activity_title_text_male);
        } else if (tab == FEMALE_TAB) {
            styleSelectedTab(mTabFemale, selectTextSize, selectTextColor);
            styleUnselectedTab(mTabMale, unselectTextSize, unselectTextColor, R.id.activity_title_text_female);
        }
    }

    /**
     * 选择的Tab样式
     */
    private void styleSelectedTab(TextView tab, float textSize, int textColor) {
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setTextColor(textColor);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tab.getLayoutParams();
        // The selected tab is centred vertically. Its baseline rule is cleared so that the two
        // tabs never align to each other, which RelativeLayout would treat as a circular
        // dependency.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        // removeRule exists only from API 17; on older versions, adding the rule with anchor 0 has
        // the same clearing effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.removeRule(RelativeLayout.ALIGN_BASELINE);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, 0);
        }
        tab.setLayoutParams(layoutParams);
    }

    /**
     * 非选择的Tab样式，基线对齐到 anchorId 指定的Tab
     */
    private void styleUnselectedTab(TextView tab, float textSize, int textColor, int anchorId) {
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setTextColor(textColor);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tab.getLayoutParams();
        // Passing 0 to CENTER_VERTICAL turns that rule off, leaving only the baseline alignment to
        // the anchor tab.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, anchorId);
        tab.setLayoutParams(layoutParams);
    }

    /**
     * Anything other than the female value, including null, gives the male label.
     */
    private String getGenderLabel() {
        String genderStr;
        if (FEMALE_GENDER.equals(gender)) {
            genderStr = "女生";
        } else {
            genderStr = "男生";
        }
        return genderStr;
    }

    /**
     * The activity's own BookListView callbacks do nothing; each RankListView is the view attached
     * to its own presenter and handles its own results.
     */
    @Override
    public void onLoadStart() {

    }

    @Override
    public void onDataRefreshed(List<BookListItem> bookItems) {

    }

    @Override
    public void onDataAppended(List<BookListItem> bookItems) {

    }

    @Override
    public void complete() {

    }

    @Override
    public void showError() {

    }

    /**
     * 不同排名的视图
     */
    private class RankListView implements BookListView {

        /**
         * One RecyclerView per gender, built once in code and reused by the pager each time its
         * page is instantiated.
         */
        protected RecyclerView recyclerView;

        private String gender;
        private BookSortListPresenter presenter;
        private RankBookAdapter bookAdapter;
        /**
         * Next page number to request. refreshData resets it to 1, and each refreshed or appended
         * result adds one. Example: refreshData asks for page 1, onDataRefreshed sets 2, and the
         * next loadMore asks for page 2.
         */
        private int pageNum = 1;
        /**
         * Whether this list is the one on screen; it is copied into the adapter's report flag.
         */
        private boolean selected = false;

        public RankListView(String gender) {
            this.gender = gender;
            recyclerView = new RecyclerView(App.getAppContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            recyclerView.setLayoutParams(layoutParams);

            // The report flag starts as false here; the activity turns it on through setSelected
            // for the page shown.
            bookAdapter = new RankBookAdapter(App.getAppContext(), new BaseListAdapter.AdapterOptions());
            bookAdapter.setReportEnabled(selected);
            bookAdapter.setOnItemClickListener((view, pos) -> onBookClick(view, pos));
            bookAdapter.setOnLoadMoreListener(() -> loadMore());
            recyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
            recyclerView.setAdapter(bookAdapter);

            presenter = new BookSortListPresenter();
            // Attaching makes this list, not the activity, the target of the presenter's
            // callbacks. onDestroy detaches it again.
            presenter.attachView(this);
        }

        /**
         * Worked example: a tap on the third row under HOTSEARCH reports "rsblist" with p2 = 3 and
         * the book id as attr, then opens the book's detail screen. The detail screen opens even
         * when no branch matches.
         */
        private void onBookClick(View view, int pos) {
            BookListItem bookItem = bookAdapter.getItem(pos);
            String attr = bookItem.getBookId();
            if (sortType == BookSortListType.POPULAR) {
                Analytics.click("rqblist")
                        .putString("attr", attr)
                        .putInt("p2", pos + 1)
                        .putString("curpage_id", getGenderLabel())
                        .report();
            } else if (sortType == BookSortListType.HOTSEARCH) {
                Analytics.click("rsblist")
                        .putString("attr", attr)
                        .putInt("p2", pos + 1)
                        .putString("curpage_id", getGenderLabel())
                        .report();
            } else if (sortType == BookSortListType.SOARING) {
                Analytics.click("bsblist")
                        .putString("attr", attr)
                        .putInt("p2", pos + 1)
                        .putString("curpage_id", getGenderLabel())
                        .report();
            } else if (sortType == BookSortListType.COLLECTION) {
                Analytics.click("scblist")
                        .putString("attr", attr)
                        .putInt("p2", pos + 1)
                        .putString("curpage_id", getGenderLabel())
                        .report();
            } else if (sortType == BookSortListType.SCORE) {
                Analytics.click("hpblist")
                        .putString("attr", attr)
                        .putInt("p2", pos + 1)
                        .putString("curpage_id", getGenderLabel())
                        .report();
            } else if (sortType == BookSortListType.RETAIN) {
                Analytics.click("lcblist")
                        .putString("attr", attr)
                        .putInt("p2", pos + 1)
                        .putString("curpage_id", getGenderLabel())
                        .report();
            }

            BookDetailActivity.start(RankActivity.this, attr, bookItem.getDetailSource(), bookItem.getDetailExtra());
        }

        private void loadMore() {
            // Uses the current pageNum and the shared sortType, so a category switch between pages
            // would mix sort orders unless refreshData has run first.
            presenter.refreshSortBooks(gender, sortType, null, "", pageNum, PAGE_SIZE);
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
            // The null check covers a call made before the constructor has created the adapter.
            if (bookAdapter != null) {
                bookAdapter.setReportEnabled(selected);
            }
        }

        public boolean isSelected() {
            return selected;
        }

        public RankBookAdapter getAdapter() {
            return bookAdapter;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        /**
         * 刷新页面
         */
        @Override
        public void onDataRefreshed(List<BookListItem> bookItems) {
            // Moves to page 2 after the first page has arrived, so that load-more continues from
            // there.
            pageNum++;
            bookAdapter.refreshItems(bookItems);
        }

        @Override
        public void onDataAppended(List<BookListItem> bookItems) {
            pageNum++;
            bookAdapter.addItems(bookItems);
        }

        @Override
        public void onLoadStart() {

        }

        @Override
        public void complete() {

        }

        @Override
        public void showError() {
        }

        /**
         * 重新刷新
         */
        public void refreshData() {
            // Starting again at page 1 makes the reload replace the list instead of continuing
            // from the old page count.
            pageNum = 1;
            presenter.loadSortBooks(gender, sortType, null, "", pageNum, PAGE_SIZE);
        }
    }

    /**
     * 排行榜列表页面Adapter
     */
    private class RankPagerAdapter extends PagerAdapter {

        /**
         * Position in this list is the pager position; addView order decides which gender sits on
         * which page.
         */
        private ArrayList<RankListView> views = new ArrayList<>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiatePage(container, position);
        }

        public void addView(RankListView view) {
            views.add(view);
        }

        @Override
        public int getCount() {
            if (views != null) {
                return views.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        public RankListView getListView(int position) {
            // Returns null for a position past the end, which onPageSelected checks for.
            if (views != null && position < views.size()) {
                return views.get(position);
            } else
            return null;
        }

        public ArrayList<RankListView> getListViews() {
            return views;
        }

        /**
         * The RecyclerView itself is the page key returned to the pager, so isViewFromObject can
         * compare by identity and destroyItem can remove it directly.
         */
        public RecyclerView instantiatePage(ViewGroup container, int position) {
            RankListView bookListView = views.get(position);
            container.addView(bookListView.getRecyclerView());
            return bookListView.getRecyclerView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RecyclerView) object);
        }

        /**
         * Calls refreshData on each list in pager order, so every list is reset to page 1 with the
         * current sortType.
         */
        public void reloadAll() {
            if (views != null) {
                for (int i = 0; i < views.size(); i++) {
                    RankListView rankListView = views.get(i);
                    rankListView.refreshData();
                }
            }
        }
    }

    /**
     * 排名RV的Adapter
     */
    public class RankBookAdapter extends BaseListAdapter<BookListItem> {
        /**
         * When false, bound rows send no exposure events. Only the adapter of the page on screen
         * is switched on.
         */
        private boolean reportEnabled = false;

        public RankBookAdapter(Context context, AdapterOptions options) {
            super(context, options);
        }

        @Override
        protected BaseViewHolder<BookListItem> createViewHolder(int viewType) {
            return new RankActivity.RankBookViewHolder(this);
        }

        public void setReportEnabled(boolean reportEnabled) {
            this.reportEnabled = reportEnabled;
        }

        public boolean isReportEnabled() {
            return reportEnabled;
        }
    }

    /**
     * 排名RV的ViewHolder
     */
    private class RankBookViewHolder extends BaseViewHolder {

        /**
         * The holder reads the report flag from this adapter on each bind, so a flag change
         * affects only rows bound afterwards.
         */
        private RankBookAdapter adapter;

        private CommonBookItemHorizontal bookItemView;

        public RankBookViewHolder(RankBookAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected int getItemLayoutId() {
            return 0;
        }

        @Override
        public View onCreateItemView(ViewGroup parent) {
            // The row view is built in code rather than inflated, and the small horizontal
            // book-item style comes from the theme wrapper.
            bookItemView = new CommonBookItemHorizontal(new ContextThemeWrapper(parent.getContext(), R.style.CommonBookItemHorizontalSmall));
            bookItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return bookItemView;
        }

        @Override
        public void onBind(Object data, int pos) {
            // The raw BaseViewHolder type hands data over as Object, so it is cast to BookListItem
            // here.
            BookListItem bookItem = (BookListItem)data;
            bindBook(bookItem, pos);
        }

        @Override
        public void initView() {
            bookItemView.setShortIntroLines(1);
        }

        public void bindBook(BookListItem bookItem, int pos) {
            bookItemView.setCoverUrl(bookItem.getCover());
            bookItemView.setShortIntro(bookItem.getShortIntro());

            // The first three rows use the rank-title form, which receives the position. Later
            // rows get a 1-based number as a prefix: pos 3 gives "4. " and then the title.
            if (pos == 0 || pos == 1 || pos == 2) {
                bookItemView.setRankTitle(bookItem.getTitle(), pos, bookItem.getTitleTag());
            } else {
                bookItemView.setTitle((pos + 1) + ". " + bookItem.getTitle());
            }
            // Each tag is inserted at index 0, so when both are present the primary tag comes
            // first and the secondary tag second. Empty or null tags are left out.
            List<String> bookLabelList = new ArrayList<>();
            if (!TextUtils.isEmpty(bookItem.getSecondaryTag())) {
                bookLabelList.add(0, bookItem.getSecondaryTag());
            }
            if (!TextUtils.isEmpty(bookItem.getPrimaryTag())) {
                bookLabelList.add(0, bookItem.getPrimaryTag());
            }
            bookItemView.setTags(bookLabelList);

            String statistics = "";
            if (sortType.equals(BookSortListType.HOTSEARCH)) {
                float searchNum = bookItem.getSearchCount();
                // Counts above 10000 are shown in units of 10,000 with one decimal: 23456 becomes
                // "2.3万次搜索". 10000 itself becomes "10000次搜索", and zero or negative counts show a
                // dash.
                if (searchNum > 10000) {
                    statistics = String.format("%.1f万次搜索", searchNum / 10000);
                } else if (searchNum > 0) {
                    statistics = String.format("%.0f次搜索", searchNum);
                } else {
                    statistics = "- 次搜索";
                }
            } else if (sortType.equals(BookSortListType.POPULAR)) {
                float popularity = bookItem.getPopularity();
                if (popularity > 10000) {
                    statistics = String.format("%.1f万人气值", popularity / 10000);
                } else if (popularity > 0) {
                    statistics = String.format("%.0f人气值", popularity);
                } else {
                    statistics = "- 人气值";
                }
            } else if (sortType.equals(BookSortListType.SCORE)) {
                // Score, soaring value and retention are appended to their suffix as they are,
                // without scaling or the dash fallback.
                statistics = bookItem.getScore() + "分";

            } else if (sortType.equals(BookSortListType.COLLECTION)) {
                float collectionNum = bookItem.getCollectCount();
                if (collectionNum > 10000) {
                    statistics = String.format("%.1f万次收藏", collectionNum / 10000);
                } else if (collectionNum > 0) {
                    statistics = String.format("%.0f次收藏", collectionNum);
                } else {
                    statistics = "- 次收藏";
                }
            } else if (sortType.equals(BookSortListType.SOARING)) {
                statistics = bookItem.getSoaringValue() + "飙升值";
            } else if (sortType.equals(BookSortListType.RETAIN)) {
                statistics = bookItem.getRetention() + "留存";
            }
            bookItemView.setRankInfo(statistics, sortType);

            // Each book is reported at most once, for as long as its isReported flag stays set,
            // even if it is rebound by scrolling or by notifyDataSetChanged. The event name
            // follows the current sortType, and p2 is the 1-based row.
            if (adapter.isReportEnabled() && !bookItem.isReported) {
                if (sortType == BookSortListType.POPULAR) {
                    Analytics.expose("rqblist")
                            .putString("attr", bookItem.getBookId())
                            .putInt("p2", pos + 1)
                            .putString("curpage_id", getGenderLabel())
                            .report();
                } else if (sortType == BookSortListType.HOTSEARCH) {
                    Analytics.expose("rsblist")
                            .putString("attr", bookItem.getBookId())
                            .putInt("p2", pos + 1)
                            .putString("curpage_id", getGenderLabel())
                            .report();
                } else if (sortType == BookSortListType.SOARING) {
                    Analytics.expose("bsblist")
                            .putString("attr", bookItem.getBookId())
                            .putInt("p2", pos + 1)
                            .putString("curpage_id", getGenderLabel())
                            .report();
                } else if (sortType == BookSortListType.COLLECTION) {
                    Analytics.expose("scblist")
                            .putString("attr", bookItem.getBookId())
                            .putInt("p2", pos + 1)
                            .putString("curpage_id", getGenderLabel())
                            .report();
                } else if (sortType == BookSortListType.SCORE) {
                    Analytics.expose("hpblist")
                            .putString("attr", bookItem.getBookId())
                            .putInt("p2", pos + 1)
                            .putString("curpage_id", getGenderLabel())
                            .report();
                } else if (sortType == BookSortListType.RETAIN) {
                    Analytics.expose("lcblist")
                            .putString("attr", bookItem.getBookId())
                            .putInt("p2", pos + 1)
                            .putString("curpage_id", getGenderLabel())
                            .report();
                }
                // Set even if no branch matched, so that this book does not report later either.
                bookItem.isReported = true;
            }
        }
    }
}
