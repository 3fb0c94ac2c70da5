/*
 * Connects MySettingActivity's annotated fields and click handler to its inflated layout. The
 * constructor looks up each required view by id, casts it to the field's type and stores it on the
 * activity; the four clickable items get a debouncing listener that forwards to target.onClick.
 * unbind reverses all of this once: it nulls every field, detaches the listeners and fails if it
 * is called a second time.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ll.fishreader.widget.CommonSettingItem;
import com.ll.paofureader.R;

public class MySettingActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value is how a second unbind call is detected.
     */
    private MySettingActivity target;

    /**
     * These views are kept only so unbind can detach their click listeners.
     */
    private View viewClearCache;
    private View viewCheckUpdate;
    private View viewStorytellingSdk;
    private View viewLogout;

    @UiThread
    public MySettingActivity_ViewBinding(MySettingActivity target) {
        // With no source view given, lookups search the whole window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MySettingActivity_ViewBinding(final MySettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view has a different type,
        // and the quoted text names the field in that error.
        target.mBackIv = Utils.findRequiredViewAsType(source, R.id.my_setting_back_img, "field 'mBackIv'", ImageView.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.my_setting_title_text, "field 'mTitleTv'", TextView.class);
        // Each clickable view is first found as a plain View, then cast for its field, so one
        // lookup serves both the field and the listener.
        view = Utils.findRequiredView(source, R.id.my_setting_clear_cache, "field 'mClearCache' and method 'onClick'");
        target.mClearCache = Utils.castView(view, R.id.my_setting_clear_cache, "field 'mClearCache'", CommonSettingItem.class);
        viewClearCache = view;
        // The debouncing listener ignores a second click that arrives in quick succession, so a
        // double tap calls onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_setting_check_update, "field 'mCheckUpdate' and method 'onClick'");
        target.mCheckUpdate = Utils.castView(view, R.id.my_setting_check_update, "field 'mCheckUpdate'", CommonSettingItem.class);
        viewCheckUpdate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_setting_storytelling_sdk, "field 'mStorytellingSdk' and method 'onClick'");
        target.mStorytellingSdk = Utils.castView(view, R.id.my_setting_storytelling_sdk, "field 'mStorytellingSdk'", CommonSettingItem.class);
        viewStorytellingSdk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The desktop item has no click listener; its toggle is wired in
        // MySettingActivity.initViews instead.
        target.mDesktopInfoRead = Utils.findRequiredViewAsType(source, R.id.my_setting_desktop_info_read, "field 'mDesktopInfoRead'", CommonSettingItem.class);
        view = Utils.findRequiredView(source, R.id.my_setting_logout, "field 'mLogout' and method 'onClick'");
        target.mLogout = Utils.castView(view, R.id.my_setting_logout, "field 'mLogout'", AppCompatTextView.class);
        viewLogout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MySettingActivity target = this.target;
        // Throws on a second call, so unbinding cannot run twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mBackIv = null;
        target.mTitleTv = null;
        target.mClearCache = null;
        target.mCheckUpdate = null;
        target.mStorytellingSdk = null;
        target.mDesktopInfoRead = null;
        target.mLogout = null;

        // Removing the listeners drops their references to the activity before the stored views
        // are cleared.
        viewClearCache.setOnClickListener(null);
        viewClearCache = null;
        viewCheckUpdate.setOnClickListener(null);
        viewCheckUpdate = null;
        viewStorytellingSdk.setOnClickListener(null);
        viewStorytellingSdk = null;
        viewLogout.setOnClickListener(null);
        viewLogout = null;
    }
}
