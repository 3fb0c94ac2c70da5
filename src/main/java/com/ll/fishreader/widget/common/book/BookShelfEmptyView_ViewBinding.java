/*
 * Binds BookShelfEmptyView's add-button field by id and clears it on unbind. Calling unbind a
 * second time throws.
 */
package com.ll.fishreader.widget.common.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ll.paofureader.R;

public class BookShelfEmptyView_ViewBinding implements Unbinder {
  private BookShelfEmptyView target;

  @UiThread public BookShelfEmptyView_ViewBinding(BookShelfEmptyView target) {
    this(target, target);
  }

  @UiThread public BookShelfEmptyView_ViewBinding(BookShelfEmptyView target, View source) {
    this.target = target;

    // Throws, naming the field, if the id is absent or the view is not a TextView.
    target.mBookShelfTvAdd = Utils.findRequiredViewAsType(source, R.id.book_shelf_tv_add, "field 'mBookShelfTvAdd'", TextView.class);
  }

  @CallSuper @Override public void unbind() {
    BookShelfEmptyView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBookShelfTvAdd = null;
  }
}
