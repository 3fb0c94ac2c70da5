/*
 * Builds one pager page per tab the server returns, picks the starting tab from the saved gender,
 * and sends each page's loads to the right presenter. Activity and template pages own their
 * presenters. Channel pages share one ChannelPresenter, whose results come back through
 * showTemplates, appendTemplates and showError keyed by page index. The tabs and pages lists are
 * kept parallel and are rebuilt together on every menu load.
 */
package com.ll.fishreader.bookstore.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.bookstore.model.bean.BookTitleBean;
import com.ll.fishreader.bookstore.presenter.ActivityPresenter;
import com.ll.fishreader.bookstore.presenter.BookStorePresenter;
import com.ll.fishreader.bookstore.presenter.ChannelPresenter;
import com.ll.fishreader.bookstore.presenter.TemplatePresenter;
import com.ll.fishreader.bookstore.presenter.contract.BookStoreContract;
import com.ll.fishreader.bookstore.presenter.contract.IndexContract;
import com.ll.fishreader.core.view.Refreshable;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.RecommendFloatWidgetActivity;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.utils.TemplateRouter;
import com.ll.fishreader.ui.base.BaseMVPFragment;
import com.ll.fishreader.ui.activity.SexChoiceActivity;
import com.ll.fishreader.ui.base.MvpContract;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.widget.base.BaseViewPager;
import com.ll.paofureader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The book store tab: one page per category tab the server names, each a list of server-driven
 * cards, and the store's cloud popups. It opens on the channel of the reader's chosen gender.
 */
public class BookStoreFragment extends BaseMVPFragment implements BookStoreContract.View, IndexContract.View,
        Refreshable {

    /**
     * Told when the store tab is shown or hidden.
     */
    public interface PageCallback {
        void onPageShow();

        void onPageHide();
    }

    /**
     * Passed unchanged to every activity and template presenter call.
     */
    private static final String VIEW_ID = "0";

    private BaseViewPager viewPager;
    private TextView emptyTv;
    private TextView floatTv;
    /**
     * Index i here always describes pages index i; showMenu fills both in one loop and clearPages
     * empties both.
     */
    private final List<BookTitleBean> tabs = new ArrayList<>();
    private final List<BookStorePage> pages = new ArrayList<>();
    private final PagesAdapter pagesAdapter = new PagesAdapter();
    /**
     * Shared by every channel page; each request carries the page's index so its answer reaches
     * that page.
     */
    private ChannelPresenter channelPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_store;
    }

    @Override
    protected MvpContract.MvpPresenter newPresenter() {
        return new BookStorePresenter();
    }

    @Override
    protected void initViews(View screen, @Nullable Bundle savedInstanceState, View root) {
        viewPager = screen.findViewById(R.id.book_store_vp);
        emptyTv = screen.findViewById(R.id.book_store_empty);
        floatTv = screen.findViewById(R.id.book_store_float);
        // The adapter is set first because setupWithViewPager takes the tab titles from the
        // pager's adapter.
        viewPager.setAdapter(pagesAdapter);
        ((TabLayout) screen.findViewById(R.id.book_store_tabs)).setupWithViewPager(viewPager);
        // Tapping the empty message retries the whole menu load.
        emptyTv.setOnClickListener(v -> refresh());
    }

    @Override
    protected void initPresenter() {
        // Created before super.initPresenter so it already exists and is attached to this view
        // when any channel page calls it.
        channelPresenter = new ChannelPresenter();
        channelPresenter.attachView(this);
        super.initPresenter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // instanceof is false for a null presenter, so hint changes that come before the presenter
        // exists are ignored.
        if (presenter instanceof PageCallback) {
            if (isVisibleToUser) {
                ((PageCallback) presenter).onPageShow();
            } else {
                ((PageCallback) presenter).onPageHide();
            }
        }
    }

    /**
     * Loads the tabs again, and with them every page.
     */
    @Override
    public void refresh() {
        if (presenter != null) {
            ((BookStoreContract.Presenter) presenter).refreshBookMenu();
        }
    }

    @Override
    public void showBookMenu(List<BookTitleBean> bookMenu) {
        emptyTv.setVisibility(View.GONE);
        // Detaches the old pages' presenters before the new ones are built, so late results do not
        // reach dropped pages.
        clearPages();
        tabs.addAll(bookMenu);
        String sex = SharedPrefs.getInstance().getString(SexChoiceActivity.PREF_SEX, "");
        // Any other or unset gender gives null, which no tab's non-null from can equal, so the
        // store opens on tab 0.
        String channel = SexChoiceActivity.MALE.equals(sex) ? "male" : SexChoiceActivity.FEMALE.equals(sex) ? "female" : null;
        int current = 0;
        // The last tab whose from matches wins; e.g. from values ["male","female"] with a female
        // choice give current = 1.
        for (int i = 0; i < bookMenu.size(); i++) {
            pages.add(newPage(i, bookMenu.get(i)));
            if (bookMenu.get(i).getFrom() != null && bookMenu.get(i).getFrom().equals(channel)) {
                current = i;
            }
        }
        // Old page objects are no longer in pages, so getItemPosition returns POSITION_NONE for
        // them and the pager drops their views.
        pagesAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(current);
    }

    /**
     * The page kind comes from the tab's type: activity, template, or anything else (including
     * null) for a channel page. The Loader lambda maps next=true to loadNext and false to reload.
     */
    private BookStorePage newPage(int index, BookTitleBean tab) {
        String from = tab.getFrom();
        if (BookTitleBean.TYPE_ACTIVITY.equals(tab.getType())) {
            // Also gets from and VIEW_ID at construction; BookStorePage's constructor attaches it
            // to the page.
            ActivityPresenter activityPresenter = new ActivityPresenter(from, VIEW_ID);
            return new BookStorePage(getContext(), next -> {
                if (next) {
                    activityPresenter.loadNext(from, VIEW_ID);
                } else {
                    activityPresenter.reload(from, VIEW_ID);
                }
            }, activityPresenter);
        }
        if (BookTitleBean.TYPE_TEMPLATE.equals(tab.getType())) {
            TemplatePresenter templatePresenter = new TemplatePresenter();
            return new BookStorePage(getContext(), next -> {
                if (next) {
                    templatePresenter.loadNext(from, VIEW_ID);
                } else {
                    templatePresenter.reload(from, VIEW_ID);
                }
            }, templatePresenter);
        }
        // No presenter of its own, so detaching it does nothing; index is its position in the
        // menu, matching pages.
        return new BookStorePage(getContext(), next -> {
            if (next) {
                channelPresenter.loadNext(index, from);
            } else {
                channelPresenter.reload(index, from);
            }
        }, null);
    }

    private void clearPages() {
        for (BookStorePage page : pages) {
            page.detach();
        }
        pages.clear();
        tabs.clear();
    }

    @Override
    public void showEmpty() {
        emptyTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNewUserGift(NewUserReadGiftActivity activity) {
        new AlertDialog.Builder(getContext())
                .setTitle(activity.getTitleGift())
                .setMessage(activity.getDesc())
                .setPositiveButton(R.string.store_gift_read,
                        (dialog, which) -> TemplateRouter.openBookDetail(getContext(), activity.getBookId()))
                .show();
    }

    @Override
    public void showFloatWidget(RecommendFloatWidgetActivity activity) {
        floatTv.setText(activity.getTitle());
        floatTv.setVisibility(View.VISIBLE);
        floatTv.setOnClickListener(v -> TemplateRouter.route(getContext(), activity.getActionUrl()));
    }

    @Override
    public void showTemplates(int index, List<TemplateBase> templateBases) {
        // Drops answers whose index is past the current page count, e.g. a late reply for tab 5
        // after a refresh that returned three tabs.
        if (index < pages.size()) {
            pages.get(index).showTemplates(templateBases);
        }
    }

    @Override
    public void appendTemplates(int index, List<TemplateBase> templateBases) {
        if (index < pages.size()) {
            pages.get(index).appendTemplates(templateBases);
        }
    }

    /**
     * A channel page failed to load; the channel's presenter does not say which, so every channel
     * page still loading stops.
     */
    @Override
    public void showError() {
        // Only channel pages still marked loading are told; activity and template pages get errors
        // from their own presenters.
        for (int i = 0; i < pages.size(); i++) {
            String type = tabs.get(i).getType();
            if (pages.get(i).isLoading() && !BookTitleBean.TYPE_ACTIVITY.equals(type)
                    && !BookTitleBean.TYPE_TEMPLATE.equals(type)) {
                pages.get(i).showError();
            }
        }
    }

    /**
     * Nothing to finish here; each page clears its own loading state.
     */
    @Override
    public void complete() {
    }

    @Override
    public void onDestroy() {
        // Detaches every page's presenter, then the shared channel presenter, before the base
        // class tears down the main one.
        clearPages();
        if (channelPresenter != null) {
            channelPresenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * The pages of the tabs; each loads when the pager first builds it.
     */
    private class PagesAdapter extends PagerAdapter {

        /**
         * Reads straight from pages and tabs, so notifyDataSetChanged must follow any change to
         * them.
         */
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BookStorePage page = pages.get(position);
            container.addView(page.getView());
            // loadOnce starts a load only when the page has not loaded yet, so swiping back to a
            // page does not fetch it again.
            page.loadOnce();
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only the view leaves the container; the page object, its items and its loaded flag
            // stay in pages for when it is rebuilt.
            container.removeView(((BookStorePage) object).getView());
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((BookStorePage) object).getView();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // indexOf compares by identity, since BookStorePage does not override equals, so only
            // pages from the current menu keep their place.
            int index = pages.indexOf(object);
            return index < 0 ? POSITION_NONE : index;
        }
    }
}
