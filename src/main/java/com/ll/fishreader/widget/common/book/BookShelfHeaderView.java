/*
 * Builds and drives the bookshelf list header: a recent-book view, an extension slot for a
 * notification guide, the announcement row and the empty-shelf placeholder. The adapter calls
 * createView, which inflates the header once and caches it, then calls onBindView on each bind.
 * Setters may run before the views exist. The empty and recent-book flags are stored and applied
 * when createView first builds the header, while announcement and flipping calls do nothing until
 * then. A closed guide is recorded under KEY_GUIDE_CLOSED and checked on every bind.
 */
package com.ll.fishreader.widget.common.book;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.ll.fishreader.analytics.Analytics;
import com.ll.fishreader.bookshelf.model.bean.BookShelfCoinInfo;
import com.ll.fishreader.push.NotificationManager;
import com.ll.fishreader.push.reporting.NotificationGuide;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.widget.adapter.BaseListAdapter;
import com.ll.paofureader.R;

import java.util.List;

/**
 * 书架头部
 */
public class BookShelfHeaderView implements BaseListAdapter.HeaderCallback {

    /**
     * Set after the first bind, so onBindView calls loadRecentBook only once;
     * setRecentBookVisible(true) loads again regardless.
     */
    private boolean recentBookLoaded;
    /**
     * Kept so that showEmpty or hideEmpty, called before createView, still decide the
     * placeholder's first visibility.
     */
    private boolean empty = false;
    private boolean recentBookVisible;

    @BindView(R.id.recent_book_record_view)
    RecentBookView mRecentBookRecordView;

    @BindView(R.id.extension_view)
    FrameLayout mExtensionView;

    @BindView(R.id.book_shelf_announcement_view)
    AnnouncementView mBookShelfAnnouncementView;

    @BindView(R.id.book_brief_empty_view)
    BookShelfEmptyView mBookBriefEmptyView;

    /**
     * Cached header: createView returns this same instance on later calls, so the lookups below
     * run only once.
     */
    private View headerView;
    private Context context;

    public BookShelfHeaderView(Context context) {
        this.context = context;

    }

    @Override
    public View createView(ViewGroup parent) {
        if (headerView == null) {
            // attachToRoot is false, so the parent only supplies layout params and the adapter
            // adds the view itself.
            headerView = LayoutInflater.from(context).inflate(R.layout.item_book_shelf_header, parent, false);

            mRecentBookRecordView = headerView.findViewById(R.id.recent_book_record_view);

            mExtensionView = headerView.findViewById(R.id.extension_view);

            mBookShelfAnnouncementView = headerView.findViewById(R.id.book_shelf_announcement_view);

            mBookBriefEmptyView = headerView.findViewById(R.id.book_brief_empty_view);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin is a quarter of DensityUtils.getScreenSize()[1]; for 1920 that gives
            // 480.
            params.topMargin = DensityUtils.getScreenSize()[1] / 4;
            mBookBriefEmptyView.setLayoutParams(params);
            mBookBriefEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);

            // What was asked before the views existed applies now.
            setRecentBookVisible(recentBookVisible);
        }

        return headerView;
    }

    @Override
    public void onBindView(View headerView) {
        // refresh runs on every bind, while the load below happens only on the first.
        mRecentBookRecordView.refresh();
        if (!recentBookLoaded) {
            mRecentBookRecordView.loadRecentBook();
            recentBookLoaded = true;
        }
        // Either condition removes any guide already shown, for example after the user turns
        // notifications on and the list binds again.
        if (NotificationManager.isNotificationEnabled(context)
                || SharedPrefs.getInstance().getBoolean(KEY_GUIDE_CLOSED, false)) {
            mExtensionView.removeAllViews();
        } else if (mExtensionView.getChildCount() == 0) {
            // This cast requires the header to be built with an Activity context. One guide at a
            // time: an earlier bind's guide stays.
            mExtensionView.addView(NotificationGuide.createGuideView((Activity) context, this::onGuideClose));
        }
    }

    private static final String KEY_GUIDE_CLOSED = "GUIDE_CLOSED";

    /**
     * Clears the guide at once, reports the close, and records it so later binds skip the guide.
     */
    private void onGuideClose(View view) {
        mExtensionView.removeAllViews();
        Analytics.event("xxkq")
                .put("attr", "关闭")
                .report();
        SharedPrefs.getInstance().putBoolean(KEY_GUIDE_CLOSED, true);
    }

    /**
     * 设置公告
     */
    public void setAnnouncements(BookShelfCoinInfo bookShelfCoinInfo) {
        // bookShelfCoinInfo must not be null; a null announcement list is passed on and hides the
        // row.
        List<BookShelfCoinInfo.Announcement> announcements = bookShelfCoinInfo.getAnnouncements();
        // Before createView the announcements are dropped, not kept for later.
        if (mBookShelfAnnouncementView != null) {
            mBookShelfAnnouncementView.setAnnouncements(announcements);
        }
    }

    public void showEmpty() {
        empty = true;
        if (mBookBriefEmptyView != null) {
            mBookBriefEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmpty() {
        empty = false;
        if (mBookBriefEmptyView != null) {
            mBookBriefEmptyView.setVisibility(View.GONE);
        }
    }


    public void startAnnouncements() {
        if (mBookShelfAnnouncementView != null) {
            mBookShelfAnnouncementView.refreshFlipping();
        }
    }

    public void stopAnnouncements() {
        if (mBookShelfAnnouncementView != null) {
            mBookShelfAnnouncementView.stopFlipping();
        }
    }

    /**
     * 设置继续阅读是否显示
     */
    public void setRecentBookVisible(boolean isVisible) {
        // Stored before the null check so that createView can apply it later.
        recentBookVisible = isVisible;
        if (mBookShelfAnnouncementView == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBookShelfAnnouncementView.getLayoutParams();
        // Visible leaves no gap above the announcements and reloads the recent book each time;
        // hidden puts a 17 dp gap in place of the recent-book row.
        if (isVisible) {
            mRecentBookRecordView.setVisibility(View.VISIBLE);
            layoutParams.topMargin = DensityUtils.dp2px(0.0F);
            mRecentBookRecordView.refresh();
            mRecentBookRecordView.loadRecentBook();
        } else {
            mRecentBookRecordView.setVisibility(View.GONE);
            layoutParams.topMargin = DensityUtils.dp2px(17.0F);
        }
        // Setting the params again makes the changed margin take effect in the next layout.
        mBookShelfAnnouncementView.setLayoutParams(layoutParams);
    }

    public boolean getEmpty() {
        return empty;
    }

    /**
     * Returns the same flag as getEmpty.
     */
    public boolean isShowingEmpty() {
        return getEmpty();
    }

    /**
     * onVisible and onInvisible resume and pause the announcement flipper.
     */
    public void onVisible() {
        startAnnouncements();
    }

    public void onInvisible() {
        stopAnnouncements();
    }

    public void updateCoinInfo(BookShelfCoinInfo bookShelfCoinInfo) {
        setAnnouncements(bookShelfCoinInfo);
    }

    public void setHasRecentRead(boolean hasRecentRead) {
        setRecentBookVisible(hasRecentRead);
    }

    /**
     * Unlike showEmpty and hideEmpty this only updates the flag; it affects the placeholder only
     * if it runs before createView first builds the header.
     */
    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
