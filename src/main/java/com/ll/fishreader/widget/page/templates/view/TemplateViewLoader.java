package com.ll.fishreader.widget.page.templates.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.List;

/**
 * Makes the real view a page template shows over the page (a recommendation, the tips block, an
 * ad). Subclasses override their hooks under different names; each family is one chain whose head
 * the registry calls, so any spelling works.
 */
public abstract class TemplateViewLoader implements PageTemplateItem {
    @Nullable
    private TemplateViewConfig config;

    @Nullable
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer container, @Nullable TemplateViewData data) {
        return getView(context, container, data);
    }

    @Nullable
    public View getView(@NonNull Context context, @NonNull TemplateViewContainer container, @Nullable TemplateViewData data) {
        return createTemplateView(context, container, data);
    }

    @Nullable
    public View createTemplateView(@NonNull Context context, @NonNull TemplateViewContainer container, @Nullable TemplateViewData data) {
        return null;
    }

    @Nullable
    public TemplateViewConfig getLayoutConfig() {
        return createViewInfo();
    }

    @Nullable
    public TemplateViewConfig createViewInfo() {
        return getViewConfig();
    }

    @Nullable
    public TemplateViewConfig getViewConfig() {
        return createConfig();
    }

    @Nullable
    public TemplateViewConfig createConfig() {
        return createTemplateConfig();
    }

    @Nullable
    public TemplateViewConfig createTemplateConfig() {
        return null;
    }

    /** The config made once by the config chain. */
    @NonNull
    public TemplateViewConfig getConfig() {
        if (config == null) {
            TemplateViewConfig made = getLayoutConfig();
            config = made != null ? made : new TemplateViewConfig();
        }
        return config;
    }

    @NonNull
    public TemplateViewConfig getTemplateConfig() {
        return getConfig();
    }

    public String getName() {
        return getLoaderName();
    }

    public String getLoaderName() {
        return getClass().getSimpleName();
    }

    public boolean isCacheable() {
        return isPreloadEnabled();
    }

    public boolean isPreloadEnabled() {
        return false;
    }

    /** The view this loader made left the page. */
    public void onViewRecycled(@NonNull View view) {
        release(view);
    }

    public void release(@NonNull View view) {
    }

    public void release() {
    }

    /** The loader was taken out of the registry. */
    public void onDetach() {
        onRecycle();
    }

    public void onRecycle() {
    }

    public void onCacheClear() {
        clearCache();
    }

    public void clearCache() {
    }

    /** PageAd's entry for the ad position ids of this loader's ads. */
    public void loadAds2(@NonNull List<String> ids) {
        loadAds(ids);
    }

    public void loadAds(List<String> ids) {
        loadSpaces(ids);
    }

    public void loadSpaces(List<String> ids) {
        onAdsLoaded(ids);
    }

    public void onAdsLoaded(List<String> ids) {
    }

    @Override
    public void setMaxAdHeight(int maxHeight) {
        getConfig().setMaxHeight(maxHeight);
    }

    public boolean shouldSkipAd() {
        return false;
    }

    public boolean isAutoRefresh() {
        return false;
    }

    public void setAdFree(boolean adFree) {
    }
}
