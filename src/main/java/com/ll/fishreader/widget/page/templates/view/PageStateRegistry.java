package com.ll.fishreader.widget.page.templates.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ll.fishreader.widget.page.PageDrawer;
import com.ll.fishreader.widget.page.PageView;
import com.ll.fishreader.widget.page.TxtPage;
import com.ll.fishreader.widget.page.templates.TemplateLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader's page templates: the loaders and page ads registered by name, the container their
 * views are shown in, and the page drawer whose loader tells which page is current. Views are
 * touched on the main thread only.
 */
public class PageStateRegistry {
    private static final PageStateRegistry INSTANCE = new PageStateRegistry();

    private final Map<String, PageTemplateItem> items = new LinkedHashMap<>();
    private final List<PageTemplateView> shown = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private TemplateViewContainer container;
    @Nullable
    private PageDrawer drawer;
    @Nullable
    private View pageView;
    private boolean menuVisible;
    private int state;
    private final ViewTreeObserver.OnPreDrawListener syncListener = () -> {
        if (container != null) {
            sync(container);
        }
        return true;
    };

    public static PageStateRegistry getInstance() {
        return INSTANCE;
    }

    /** The container shows, before each frame, only the current page's template view. */
    public void attachContainer(@Nullable TemplateViewContainer container) {
        detachContainer();
        this.container = container;
        if (container != null) {
            container.getViewTreeObserver().addOnPreDrawListener(syncListener);
        }
    }

    private void detachContainer() {
        if (container != null) {
            container.getViewTreeObserver().removeOnPreDrawListener(syncListener);
            container = null;
        }
    }

    public synchronized List<PageTemplateItem> getTemplates() {
        return new ArrayList<>(items.values());
    }

    public Iterable<PageTemplateItem> getAll() {
        return getTemplates();
    }

    @Nullable
    public synchronized PageTemplateItem get(String name) {
        return items.get(name);
    }

    public synchronized void register(String name, @NonNull PageTemplateItem item) {
        items.put(name, item);
    }

    public void addLoader(@NonNull TemplateViewLoader loader) {
        register(loader.getName(), loader);
    }

    public void removeLoader(String name) {
        PageTemplateItem item;
        synchronized (this) {
            item = items.remove(name);
        }
        if (item instanceof TemplateViewLoader) {
            for (PageTemplateView template : new ArrayList<>(shown)) {
                if (template.getLoader() == item) {
                    recycle(template);
                }
            }
            ((TemplateViewLoader) item).onDetach();
        }
    }

    /** A template of its own for one page, shown with the given loader's view. */
    @NonNull
    public PageTemplateView register(@NonNull TemplateViewLoader loader) {
        return new PageTemplateView(loader);
    }

    /** A template for one page, shown with the view of the loader registered under that name. */
    @Nullable
    public PageTemplateView register(String loaderName) {
        return getView(loaderName);
    }

    @Nullable
    public PageTemplateView getView(String loaderName) {
        PageTemplateItem item = get(loaderName);
        return item instanceof TemplateViewLoader ? new PageTemplateView((TemplateViewLoader) item) : null;
    }

    public void register(PageDrawer drawer) {
        this.drawer = drawer;
    }

    public void update(PageDrawer drawer) {
        this.drawer = drawer;
    }

    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
        if (container != null) {
            sync(container);
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Recycles every shown template view; the registered items stay (the reader removes its own
     * loaders). The container and drawer go only with their destroyed reader, so a new ad config
     * applied while a reader is open leaves it showing templates.
     */
    public void clear() {
        for (PageTemplateView template : new ArrayList<>(shown)) {
            recycle(template);
        }
        if (container != null && container.getContext() instanceof Activity
                && ((Activity) container.getContext()).isDestroyed()) {
            detachContainer();
            drawer = null;
            pageView = null;
            menuVisible = false;
        }
    }

    /** Puts the template's view over its page, where the page reserved its room. */
    void show(PageTemplateView template, View pageView) {
        this.pageView = pageView;
        TemplateViewContainer target = container;
        if (target == null) {
            return;
        }
        View view = template.obtainView(target);
        if (view == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(template.getWidth(), template.getContentHeight());
        params.leftMargin = template.getLeft();
        params.topMargin = template.getTop();
        if (view.getParent() != target) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setVisibility(View.INVISIBLE);
            target.addView(view, params);
            shown.add(template);
        } else {
            view.setLayoutParams(params);
        }
        sync(target);
    }

    /** The template's page left the render cache: its view goes back to its loader. */
    void recycle(PageTemplateView template) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> recycle(template));
            return;
        }
        shown.remove(template);
        View view = template.takeView();
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view instanceof PageTemplateItem) {
            ((PageTemplateItem) view).onUnbind();
        }
        template.getLoader().onViewRecycled(view);
    }

    /** Shows the current page's template view, unless the menu is up or a page is turning. */
    void sync(TemplateViewContainer target) {
        TemplateLoader current = currentTemplate();
        boolean turning = pageView instanceof PageView && ((PageView) pageView).isAnimating();
        for (PageTemplateView template : shown) {
            View view = template.getView();
            if (view == null || view.getParent() != target) {
                continue;
            }
            int visibility = template == current && !menuVisible && !turning ? View.VISIBLE : View.INVISIBLE;
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
                if (view instanceof PageTemplateItem) {
                    ((PageTemplateItem) view).onVisibilityChanged(visibility);
                }
            }
        }
    }

    @Nullable
    private TemplateLoader currentTemplate() {
        PageDrawer pageDrawer = drawer;
        if (pageDrawer == null || pageDrawer.getPageLoader() == null) {
            return null;
        }
        TxtPage page = pageDrawer.getPageLoader().getCurrentPage();
        if (page == null || page.getPageExtra() == null) {
            return null;
        }
        return page.getPageExtra().getView();
    }
}
