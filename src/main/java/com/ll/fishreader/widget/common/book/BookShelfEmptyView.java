/*
 * Placeholder for an empty bookshelf: it inflates its layout into itself and binds the add button.
 * A tap reports an analytics event and sends a local broadcast with the "gotoBookStore" action,
 * which reaches only receivers registered with LocalBroadcastManager in this process.
 */
package com.ll.fishreader.widget.common.book;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ll.fishreader.analytics.Analytics;
import com.ll.paofureader.R;

public class BookShelfEmptyView extends LinearLayout {
    @BindView(R.id.book_shelf_tv_add)
    TextView mBookShelfTvAdd;

    public BookShelfEmptyView(Context context) {
        this(context, null);
    }

    public BookShelfEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShelfEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {

        // Inflating must come before the bind, otherwise the add button cannot be found.
        inflate(getContext(), R.layout.view_empty_book_shelf, this);
        ButterKnife.bind(this);

        mBookShelfTvAdd.setOnClickListener(this::onAddClick);

    }

    private void onAddClick(View v) {
        Analytics.event("qskkd")
                .report();
        Context context = getContext();
        // Without a context the broadcast is skipped, but the event above is still reported.
        if (context != null) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("gotoBookStore"));
        }
    }
}
