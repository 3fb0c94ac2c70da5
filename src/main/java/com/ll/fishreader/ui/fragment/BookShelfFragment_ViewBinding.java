/*
 * Fills the fragment's view fields by finding each one by id in the source view; a lookup fails if
 * a view is missing or has the wrong type. unbind nulls the same fields so the fragment no longer
 * holds the views, and it can run only once.
 */
package com.ll.fishreader.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ll.fishreader.widget.refresh.ScrollRefreshRecyclerView;
import com.ll.paofureader.R;

public class BookShelfFragment_ViewBinding implements Unbinder {
  private BookShelfFragment target;

  @UiThread
  public BookShelfFragment_ViewBinding(BookShelfFragment target, View source) {
    this.target = target;

    target.mRvContent = Utils.findRequiredViewAsType(source, R.id.book_shelf_rv_content, "field 'mRvContent'", ScrollRefreshRecyclerView.class);
    target.mBookShelfTopBgImage = Utils.findRequiredViewAsType(source, R.id.book_shelf_top_bg_image, "field 'mBookShelfTopBgImage'", ImageView.class);
    target.mReadTimeTipsTv = Utils.findRequiredViewAsType(source, R.id.read_time_tips_tv, "field 'mReadTimeTipsTv'", TextView.class);
    target.mCoinImage = Utils.findRequiredViewAsType(source, R.id.coin_image, "field 'mCoinImage'", ImageView.class);
    target.mWelfareImage = Utils.findRequiredViewAsType(source, R.id.welfare_image, "field 'mWelfareImage'", ImageView.class);
    // Bound as a plain View with no type cast, matching the field's declared type.
    target.mWelfareRedPointView = Utils.findRequiredView(source, R.id.welfare_tip_view, "field 'mWelfareRedPointView'");
    target.mSearchImage = Utils.findRequiredViewAsType(source, R.id.search_image, "field 'mSearchImage'", ImageView.class);
    target.mBookShelfHeadCl = Utils.findRequiredViewAsType(source, R.id.book_shelf_head_cl, "field 'mBookShelfHeadCl'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookShelfFragment target = this.target;
    // A second unbind throws. The target is cleared before the fields are nulled, so any call that
    // follows sees it as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvContent = null;
    target.mBookShelfTopBgImage = null;
    target.mReadTimeTipsTv = null;
    target.mCoinImage = null;
    target.mWelfareImage = null;
    target.mWelfareRedPointView = null;
    target.mSearchImage = null;
    target.mBookShelfHeadCl = null;
  }
}
