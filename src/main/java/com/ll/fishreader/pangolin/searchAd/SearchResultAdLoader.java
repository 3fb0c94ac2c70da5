/*
 * Turns pooled search-result ads into template views for the page template system.
 * createTemplateView asks the SearchResultAdManager for a view bound to the next ad, measures it
 * at a fixed card width, and wraps it in an AdContainerView built with the current play count,
 * play interval and this loader. Book id and activity callbacks are forwarded into the manager,
 * which passes them on to each ad view it creates. Cache clearing, visibility changes and load
 * waiting are also delegated to the manager.
 */
package com.ll.fishreader.pangolin.searchAd;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.MainThread;
import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.model.local.ReadSettings;
import com.ll.fishreader.pangolin.AdIdListener;
import com.ll.fishreader.pangolin.PageAd;
import com.ll.fishreader.pangolin.config.mutable.AdContainerView;
import com.ll.fishreader.pangolin.config.mutable.Waitable;
import com.ll.fishreader.ui.activity.ActivityAware;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.widget.page.templates.view.TemplateViewConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewData;
import com.ll.fishreader.widget.page.templates.view.TemplateViewLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchResultAdLoader extends TemplateViewLoader implements Waitable, AdIdListener, PageAd, ActivityAware {
    /**
     * Serves as both the log tag and the value returned by getName.
     */
    private static final String TAG = "SearchResultAdLoader";
    private WeakReference<Activity> activityRef;
    private SearchResultAdManager manager;
    /**
     * Defaults handed to each AdContainerView; the setters only affect containers created after
     * they are called, since the values are read at creation time.
     */
    private double playInterval = 5.0;
    private int playCount = -1;
    /**
     * Exact width equal to the display width less DensityUtils.dpToPx(36); the height spec is
     * UNSPECIFIED so the ad view measures to its own content height.
     */
    private int widthSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils.getDisplayMetrics().widthPixels - DensityUtils.dpToPx(36.0F), View.MeasureSpec.EXACTLY);
    private int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    /**
     * Read once from ReadSettings at construction and passed to every view the manager binds.
     */
    private boolean nightMode;

    /**
     * Creating the manager starts its first ad request, so a fetch is already under way once the
     * loader exists.
     */
    public SearchResultAdLoader() {
        manager = new SearchResultAdManager();
        nightMode = ReadSettings.getInstance().isNightMode();
    }

    @Override
    public Object createAdView(Context context) {
        return inflateAd(context);
    }

    @Nullable
    @MainThread
    @Override
    public View createTemplateView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewData bean) {
        // The manager returns null when it has no ad to hand out; returning null here means no
        // template view is produced.
        View childView = manager.createView(context, nightMode);
        if (childView == null) {
            return null;
        }
        // The view is measured at the fixed card width and open height, then given layout params
        // with that same pixel width and a wrap-content height.
        childView.measure(widthSpec, heightSpec);
        childView.setLayoutParams(TemplateViewContainer.createLayoutParams(View.MeasureSpec.getSize(widthSpec), ViewGroup.LayoutParams.WRAP_CONTENT));
        AdContainerView containerView = new AdContainerView(context, playCount, playInterval, this);
        containerView.setMaxAdHeight(getConfig().getMaxHeight());
        containerView.setAdView(childView);
        return containerView;
    }

    @Nullable
    @Override
    public TemplateViewConfig createTemplateConfig() {
        TemplateViewConfig config = new TemplateViewConfig();
        // The template config always requests a fixed height of 220.
        config.setHeight(220);
        return config;
    }

    public void setActivity(Activity activity) {
        // The same WeakReference is shared with the manager, which hands it to every view it
        // creates, so none of them keeps the activity reachable.
        activityRef = new WeakReference<>(activity);
        manager.setActivityRef(activityRef);
    }

    @Override
    public void clearCache() {
        LogUtils.debug(TAG, "onLoaderCacheClear");
        // refresh only disposes the manager's pending request and event subscription; ads already
        // in the pool stay there.
        manager.refresh();
    }

    @Override
    public void onBookIdReceived(String bookId) {
        manager.setBookId(bookId);
    }

    public View inflateAd(Context context) {
        return getManager().createView(context, nightMode);
    }

    @Override
    public void setPlayInterval(double playInterval) {
        this.playInterval = playInterval;
    }

    @Override
    public boolean isAutoRefresh() {
        return false;
    }

    @Override
    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    @Override
    public void onVisibilityChanged() {
        getManager().releaseAll();
    }

    @Override
    public String getName() {
        return TAG;
    }

    public SearchResultAdManager getManager() {
        return manager;
    }

    @Override
    public boolean waitForLoad(boolean needsCache) {
        // Delegates to the pool's own waitForLoad; the manager wakes waiters when a fetch returns
        // no ads or fails.
        return getManager().waitForLoad(needsCache);
    }

    @Override
    public void onAdsLoaded(List list) {
      /* Do not do anything here */
    }

    @Override
    public void setAdFree(boolean adFree) {
        this.nightMode = adFree;
    }

    @Override
    public void bindActivity(Activity activity) {
      /* Do not do anything here */
    }
}
