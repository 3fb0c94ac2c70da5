/*
 * Finds NoticeActivity's annotated views by id in the given source view, casts each to its field's
 * type and stores it on the activity; unbind sets every one of those fields back to null. No click
 * listeners are attached here, since the activity sets up its own touch and click handling.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ll.fishreader.widget.ShadowImageView;
import com.ll.paofureader.R;

public class NoticeActivity_ViewBinding implements Unbinder {
    private NoticeActivity target;

    @UiThread
    public NoticeActivity_ViewBinding(NoticeActivity target) {
        // With no source view given, lookups search the whole window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NoticeActivity_ViewBinding(NoticeActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type, and the quoted
        // text names the field in that error.
        target.mIv = Utils.findRequiredViewAsType(source, R.id.book_iv, "field 'mIv'", ShadowImageView.class);
        target.mReadTv = Utils.findRequiredViewAsType(source, R.id.read_tv, "field 'mReadTv'", AppCompatTextView.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.book_title_tv, "field 'mTitleTv'", AppCompatTextView.class);
        target.mDesTv = Utils.findRequiredViewAsType(source, R.id.book_des_tv, "field 'mDesTv'", AppCompatTextView.class);
        target.mContentRl = Utils.findRequiredViewAsType(source, R.id.content_rl, "field 'mContentRl'", RelativeLayout.class);
        target.mParent = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'mParent'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NoticeActivity target = this.target;
        // A second call throws, because target was already cleared by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIv = null;
        target.mReadTv = null;
        target.mTitleTv = null;
        target.mDesTv = null;
        target.mContentRl = null;
        target.mParent = null;
    }
}
