/*
 * Binds AnnouncementView's three annotated fields to child views by id and clears them again. The
 * one-argument constructor searches for the children inside the target itself. unbind nulls the
 * fields and may be called only once.
 */
package com.ll.fishreader.widget.common.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ll.paofureader.R;

public class AnnouncementView_ViewBinding implements Unbinder {
  private AnnouncementView target;

  @UiThread public AnnouncementView_ViewBinding(AnnouncementView target) {
    this(target, target);
  }

  @UiThread public AnnouncementView_ViewBinding(AnnouncementView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing or the view has
    // another type.
    target.mBookShelfAnnouncementIv = Utils.findRequiredViewAsType(source, R.id.book_shelf_announcement_iv, "field 'mBookShelfAnnouncementIv'", ImageView.class);
    target.mBookShelfViewflipper = Utils.findRequiredViewAsType(source, R.id.book_shelf_viewflipper, "field 'mBookShelfViewflipper'", ViewFlipper.class);
    target.mBookShelfAnnouncementLl = Utils.findRequiredViewAsType(source, R.id.book_shelf_announcement_ll, "field 'mBookShelfAnnouncementLl'", LinearLayout.class);
  }

  @CallSuper @Override public void unbind() {
    AnnouncementView target = this.target;
    // A second unbind fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBookShelfAnnouncementIv = null;
    target.mBookShelfViewflipper = null;
    target.mBookShelfAnnouncementLl = null;
  }
}
