/*
 * Connects RankActivity's annotated fields and its tab click handler to views found by id, either
 * under the window's decor view or under a given root. A required view that is missing, or one of
 * the wrong type, fails at bind time. Both tabs receive debouncing click listeners that forward to
 * RankActivity.onClick. unbind nulls the bound fields and removes those listeners. The instance
 * accepts only one unbind and throws if it is called again.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ll.fishreader.widget.base.BaseViewPager;
import com.ll.paofureader.R;

public class RankActivity_ViewBinding implements Unbinder {
  private RankActivity target;

  /**
   * Kept so that unbind can remove the click listeners it installed.
   */
  private View maleTabView;
  private View femaleTabView;

  @UiThread
  public RankActivity_ViewBinding(RankActivity target) {
    // An activity is bound against its decor view, which contains the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RankActivity_ViewBinding(RankActivity target, View source) {
    this.target = target;

    target.mBack = Utils.findRequiredViewAsType(source, R.id.activity_back_img, "field 'mBack'", ImageView.class);

    View maleTabView = Utils.findRequiredView(source, R.id.activity_title_text_male, "field 'mTabMale' and method 'onClick'");
    target.mTabMale = Utils.castView(maleTabView, R.id.activity_title_text_male, "field 'mTabMale'", TextView.class);
    this.maleTabView = maleTabView;
    maleTabView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    View femaleTabView = Utils.findRequiredView(source, R.id.activity_title_text_female, "field 'mTabFemale' and method 'onClick'");
    target.mTabFemale = Utils.castView(femaleTabView, R.id.activity_title_text_female, "field 'mTabFemale'", TextView.class);
    this.femaleTabView = femaleTabView;
    femaleTabView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.activity_rank_viewpager, "field 'mViewPager'", BaseViewPager.class);
    target.mTopInfoTv = Utils.findRequiredViewAsType(source, R.id.rank_top_info_tv, "field 'mTopInfoTv'", TextView.class);
    target.mCategoryRv = Utils.findRequiredViewAsType(source, R.id.rank_category_rv, "field 'mCategoryRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind hits the check above and throws instead of
    // repeating the cleanup.
    this.target = null;

    target.mBack = null;
    target.mTabMale = null;
    target.mTabFemale = null;
    target.mViewPager = null;
    target.mTopInfoTv = null;
    target.mCategoryRv = null;

    // Removing the listeners stops later clicks from calling onClick on an activity whose fields
    // are now null.
    maleTabView.setOnClickListener(null);
    maleTabView = null;
    femaleTabView.setOnClickListener(null);
    femaleTabView = null;
  }
}
