/*
 * Finds MainActivity's pager and its five tab views in a root view and stores them in the
 * activity's fields. It routes each tab's click to MainActivity.onClick through a debouncing
 * listener. The binding also keeps the tab views itself, so that unbind can remove their
 * listeners. unbind clears the target, the activity's fields and the listeners, and a second call
 * throws.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ll.fishreader.widget.base.BaseViewPager;
import com.ll.paofureader.R;

/**
 * Binds MainActivity's pager and its five tab buttons, and routes clicks on the tabs to its
 * onClick, which switches on the view id.
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View viewBookShelf;
    private View viewBookStore;
    private View viewMy;
    private View viewBookFind;
    private View viewWebView;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // This form binds against the whole window by using the activity's decor view as the root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        // The quoted text is how Butterknife names the field when it reports a view that is
        // missing or of the wrong type.
        target.mVp = Utils.findRequiredViewAsType(source, R.id.tab_vp, "field 'mVp'", BaseViewPager.class);
        viewBookShelf = bindTab(target, source, R.id.main_tab_book_shelf, "mTabBookShelf");
        target.mTabBookShelf = (TextView) viewBookShelf;
        viewBookStore = bindTab(target, source, R.id.main_tab_book_store, "mTabBookStore");
        target.mTabBookStore = (TextView) viewBookStore;
        viewMy = bindTab(target, source, R.id.main_tab_my, "mTabMy");
        target.mTabMy = (TextView) viewMy;
        viewBookFind = bindTab(target, source, R.id.main_tab_book_find, "mTabBookFind");
        target.mTabBookFind = (TextView) viewBookFind;
        viewWebView = bindTab(target, source, R.id.main_tab_book_webview, "mTabWebView");
        target.mTabWebView = (TextView) viewWebView;
    }

    private static View bindTab(final MainActivity target, View source, int id, String field) {
        View view = Utils.findRequiredView(source, id, "field '" + field + "' and method 'onClick'");
        // castView is called only for its type check. Its result is not used, and the caller casts
        // the returned View itself.
        Utils.castView(view, id, "field '" + field + "'", TextView.class);
        // DebouncingOnClickListener drops further clicks until the main thread has moved past the
        // current one, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        return view;
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // A null target means unbind has already run, so a repeated call fails here before it
        // touches views that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVp = null;
        target.mTabBookShelf = null;
        target.mTabBookStore = null;
        target.mTabMy = null;
        target.mTabBookFind = null;
        target.mTabWebView = null;

        // Each listener holds the activity. Removing them stops the views from keeping the
        // activity reachable after unbind.
        viewBookShelf.setOnClickListener(null);
        viewBookShelf = null;
        viewBookStore.setOnClickListener(null);
        viewBookStore = null;
        viewMy.setOnClickListener(null);
        viewMy = null;
        viewBookFind.setOnClickListener(null);
        viewBookFind = null;
        viewWebView.setOnClickListener(null);
        viewWebView = null;
    }
}
