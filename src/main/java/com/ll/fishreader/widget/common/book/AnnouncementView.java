/*
 * Shows a row of bookshelf announcements: the first entry's icon beside a ViewFlipper that cycles
 * one title view per entry. setAnnouncements copies the incoming list into its own field, rebuilds
 * the flipper only when the contents differ, and then starts flipping. refreshFlipping and
 * stopFlipping let the owner resume and pause the cycling. A tap on a title reports a click event,
 * then either opens login with the announcement's URL as the target or routes straight to that
 * URL.
 */
package com.ll.fishreader.widget.common.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ll.fishreader.App;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.bookshelf.model.bean.BookShelfCoinInfo;
import com.ll.fishreader.login.LoginManager;
import com.ll.fishreader.login.model.local.LoginRequest;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.paofureader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书架公告 view
 */
public class AnnouncementView extends LinearLayout {

    /**
     * Private copy of the last list shown. It starts empty, so the first non-empty call always
     * rebuilds, and a later call with equal content can skip the rebuild.
     */
    private List<BookShelfCoinInfo.Announcement> announcements = new ArrayList<>();

    @BindView(R.id.book_shelf_announcement_iv)
    ImageView mBookShelfAnnouncementIv;
    @BindView(R.id.book_shelf_viewflipper)
    ViewFlipper mBookShelfViewflipper;
    @BindView(R.id.book_shelf_announcement_ll)
    LinearLayout mBookShelfAnnouncementLl;

    public AnnouncementView(Context context) {
        this(context, null);
    }

    public AnnouncementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnouncementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is attached to this view itself, so the bind that follows can find the three
        // bound children; the other methods rely on both having run.
        inflate(getContext(), R.layout.widget_shlef_announcement, this);
        ButterKnife.bind(this);
    }

    /**
     * 添加广告
     */
    public void setAnnouncements(List<BookShelfCoinInfo.Announcement> announcements) {
        // Null or empty hides the row with INVISIBLE rather than GONE, so it keeps its space; the
        // stored list and the flipper's children stay as they were.
        if (announcements == null || announcements.size() == 0) {
            mBookShelfAnnouncementLl.setVisibility(INVISIBLE);
            return;
        }

        // List.equals compares size and each element in order, so an equal list only shows the row
        // again and leaves the running flipper untouched.
        if (this.announcements.equals(announcements)) {
            mBookShelfAnnouncementLl.setVisibility(VISIBLE);
            return;
        }

        this.announcements.clear();
        this.announcements.addAll(announcements);

        // Only the first entry's icon is used for the whole row, even when later entries carry
        // other icons.
        Glide.with(getContext()).load(announcements.get(0).getIconUrl()).into(mBookShelfAnnouncementIv);

        // Stopping and clearing first keeps old title views out of the new set; with three entries
        // the flipper ends up with exactly three children.
        mBookShelfViewflipper.stopFlipping();
        mBookShelfViewflipper.removeAllViews();
        for (final BookShelfCoinInfo.Announcement announcement : this.announcements) {
            LinearLayout view = (LinearLayout) View.inflate(getContext(), R.layout.item_book_shelf_announcement, null);
            TextView textView = view.findViewById(R.id.tv_activity);
            textView.setText(announcement.getTitle());
            mBookShelfViewflipper.addView(view);

            // The lambda captures this loop's entry, so each title view opens its own
            // announcement.
            view.setOnClickListener(v -> onAnnouncementClick(announcement, v));
        }

        mBookShelfAnnouncementLl.setVisibility(VISIBLE);
        mBookShelfViewflipper.startFlipping();
    }

    // 活动点击事件
    private void onAnnouncementClick(BookShelfCoinInfo.Announcement announcement, View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("attr", announcement.getTitle());
        ReportUtils.count(App.getAppContext(), "bookrack_notice_0_click", params);

        // Login is launched only when the entry requires it and the user is signed out; the URL
        // goes into the login request so it can be opened afterwards.
        if (announcement.isLoginRequired() && !LoginManager.getInstance().isLoggedIn()) {
            LoginRequest loginRequest = new LoginRequest.Builder()
                    .routerJumpUrl(announcement.getUrl())
                    .build();
            LoginManager.launchLogin(getContext(), loginRequest);
        } else {
            UrlRouter.route(getContext(), announcement.getUrl(), announcement);
        }
    }

    public void refreshFlipping() {
        // Cycling resumes only when a list is stored; otherwise the flipper stays stopped.
        if (announcements != null && announcements.size() > 0) {
            mBookShelfViewflipper.startFlipping();
        } else {
            mBookShelfViewflipper.stopFlipping();
        }
    }

    public void stopFlipping() {
        mBookShelfViewflipper.stopFlipping();
    }

}
