/*
 * A 48 dp tall, full-width RecyclerView row that shows the shelf footer string centred, in the
 * light shelf text colour.
 */
package com.ll.fishreader.widget.common.book;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;

import com.ll.fishreader.utils.DensityUtils;
import com.ll.paofureader.R;

/**
 * The row under the shelf's last book.
 */
public class FooterView extends AppCompatTextView {

    public FooterView(Context context) {
        super(context);
        // RecyclerView.LayoutParams let the view be handed straight to a RecyclerView as an item.
        // The 48 dp height is converted to pixels once, at construction.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(48.0F)));
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.shelf_text_light));
        setText(R.string.book_shelf_footer);
    }
}
