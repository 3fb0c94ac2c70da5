/*
 * Connects the views of the book detail layout to BookDetailActivity's fields and disconnects them
 * again. The constructor finds each view by its id under a source view and stores it, cast to the
 * field's type, in the activity. unbind drops the held activity and sets each of those fields back
 * to null, and it throws if it is called a second time. Binding needs the activity's content view
 * to be in place already, because every lookup is required.
 */
package com.ll.fishreader.bookdetail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ll.fishreader.widget.CirclePercentView;
import com.ll.fishreader.widget.RefreshLayout;
import com.ll.fishreader.widget.ShadowImageView;
import com.ll.paofureader.R;

/**
 * Binds fields only. BookDetailActivity sets its click listeners itself in initClick.
 */
public class BookDetailActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; it is null once unbind has run, which is how a second unbind is
     * detected.
     */
    private BookDetailActivity target;

    @UiThread
    public BookDetailActivity_ViewBinding(BookDetailActivity target) {
        // Searches the activity's whole window, since the decor view is the root of all the
        // content the activity set.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * source is the root under which every id is looked up, so a caller can bind against a view
     * other than the window.
     */
    @UiThread
    public BookDetailActivity_ViewBinding(BookDetailActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing under source or the view is not of the given
        // class, and the quoted field name goes into that error. The first such failure stops
        // binding and leaves the earlier fields already set.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.book_detail_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mCtl = Utils.findRequiredViewAsType(source, R.id.book_detail_ctl, "field 'mCtl'", CollapsingToolbarLayout.class);
        target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.book_detail_appbarLayout, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mTopRv = Utils.findRequiredViewAsType(source, R.id.book_detail_top_rl, "field 'mTopRv'", RelativeLayout.class);
        target.mTopBgIv = Utils.findRequiredViewAsType(source, R.id.book_detail_top_bg_iv, "field 'mTopBgIv'", ImageView.class);
        // The view in the layout must be a ShadowImageView, not just any ImageView, or the typed
        // lookup fails.
        target.mCoverIv = Utils.findRequiredViewAsType(source, R.id.book_detail_cover_iv, "field 'mCoverIv'", ShadowImageView.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.book_detail_title_tv, "field 'mTitleTv'", TextView.class);
        target.mAuthorTv = Utils.findRequiredViewAsType(source, R.id.book_detail_author_tv, "field 'mAuthorTv'", TextView.class);
        target.mTypeTv = Utils.findRequiredViewAsType(source, R.id.book_detail_type, "field 'mTypeTv'", TextView.class);
        target.mIsOverTv = Utils.findRequiredViewAsType(source, R.id.book_detail_status_isover, "field 'mIsOverTv'", TextView.class);
        target.mWordCountTv = Utils.findRequiredViewAsType(source, R.id.book_detail_word_count_tv, "field 'mWordCountTv'", TextView.class);
        target.mReadBtn = Utils.findRequiredViewAsType(source, R.id.book_detail_read_btn, "field 'mReadBtn'", Button.class);
        target.mAddShelfBtn = Utils.findRequiredViewAsType(source, R.id.book_detail_add_book_shelf_btn, "field 'mAddShelfBtn'", Button.class);
        target.mBookDetailContentFl = Utils.findRequiredViewAsType(source, R.id.book_detail_fl, "field 'mBookDetailContentFl'", FrameLayout.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", RefreshLayout.class);
        target.mBackIv = Utils.findRequiredViewAsType(source, R.id.book_detail_back_iv, "field 'mBackIv'", ImageView.class);
        target.mShuquanIv = Utils.findRequiredViewAsType(source, R.id.book_detail_shuquan_iv, "field 'mShuquanIv'", ImageView.class);
        target.mShareIv = Utils.findRequiredViewAsType(source, R.id.book_detail_share_iv, "field 'mShareIv'", ImageView.class);
        target.mBookDetailLegalBottomFl = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_bottom_fl, "field 'mBookDetailLegalBottomFl'", LinearLayout.class);
        target.mBookDetailLegalCacheLi = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_cache_li, "field 'mBookDetailLegalCacheLi'", LinearLayout.class);
        target.mBookDetailLegalCacheTv = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_cache_tv, "field 'mBookDetailLegalCacheTv'", TextView.class);
        target.mBookDetailLegalCacheImage = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_cache_image, "field 'mBookDetailLegalCacheImage'", ImageView.class);
        // The class passed here must match the widget the layout declares for this id.
        target.mBookDetailLegalCacheCircleView = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_cache_circle_view, "field 'mBookDetailLegalCacheCircleView'", CirclePercentView.class);
        target.bookDetailLegalAddBookShelfLi = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_add_book_shelf_li, "field 'bookDetailLegalAddBookShelfLi'", LinearLayout.class);
        target.mBookDetailLegalAddBookShelfTv = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_add_book_shelf_tv, "field 'mBookDetailLegalAddBookShelfTv'", TextView.class);
        target.mBookDetailLegalReadBtn = Utils.findRequiredViewAsType(source, R.id.book_detail_legal_read_btn, "field 'mBookDetailLegalReadBtn'", Button.class);
    }

    /**
     * CallSuper makes any subclass that overrides unbind call this version, so the fields still
     * get cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local so the fields can still be reached after this.target is set to null
        // below.
        BookDetailActivity target = this.target;
        if (target == null) {
            // A repeated unbind fails with this error instead of quietly doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so even if a step below failed, a later call would be treated
        // as a second unbind.
        this.target = null;

        // Each field is nulled so the activity stops holding its views, and any use of a field
        // after unbind becomes a NullPointerException.
        target.mToolbar = null;
        target.mCtl = null;
        target.mAppBarLayout = null;
        target.mTopRv = null;
        target.mTopBgIv = null;
        target.mCoverIv = null;
        target.mTitleTv = null;
        target.mAuthorTv = null;
        target.mTypeTv = null;
        target.mIsOverTv = null;
        target.mWordCountTv = null;
        target.mReadBtn = null;
        target.mAddShelfBtn = null;
        target.mBookDetailContentFl = null;
        target.mRefreshLayout = null;
        target.mBackIv = null;
        target.mShuquanIv = null;
        target.mShareIv = null;
        target.mBookDetailLegalBottomFl = null;
        target.mBookDetailLegalCacheLi = null;
        target.mBookDetailLegalCacheTv = null;
        target.mBookDetailLegalCacheImage = null;
        target.mBookDetailLegalCacheCircleView = null;
        target.bookDetailLegalAddBookShelfLi = null;
        target.mBookDetailLegalAddBookShelfTv = null;
        target.mBookDetailLegalReadBtn = null;
    }
}
