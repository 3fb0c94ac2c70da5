/*
 * Binds BookShelfHeaderView's four annotated fields from a given source view and clears them on
 * unbind. There is no one-argument form: the target is not a View, so the source must be the
 * inflated header. Calling unbind a second time throws.
 */
package com.ll.fishreader.widget.common.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ll.paofureader.R;

public class BookShelfHeaderView_ViewBinding implements Unbinder {
  private BookShelfHeaderView target;

  @UiThread public BookShelfHeaderView_ViewBinding(BookShelfHeaderView target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view's type differs.
    target.mRecentBookRecordView = Utils.findRequiredViewAsType(source, R.id.recent_book_record_view, "field 'mRecentBookRecordView'", RecentBookView.class);
    target.mExtensionView = Utils.findRequiredViewAsType(source, R.id.extension_view, "field 'mExtensionView'", FrameLayout.class);
    target.mBookShelfAnnouncementView = Utils.findRequiredViewAsType(source, R.id.book_shelf_announcement_view, "field 'mBookShelfAnnouncementView'", AnnouncementView.class);
    target.mBookBriefEmptyView = Utils.findRequiredViewAsType(source, R.id.book_brief_empty_view, "field 'mBookBriefEmptyView'", BookShelfEmptyView.class);
  }

  @CallSuper @Override public void unbind() {
    BookShelfHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the exception above.
    this.target = null;

    target.mRecentBookRecordView = null;
    target.mExtensionView = null;
    target.mBookShelfAnnouncementView = null;
    target.mBookBriefEmptyView = null;
  }
}
