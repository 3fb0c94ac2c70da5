/*
 * A horizontal row that inflates its own layout and offers setters for a book's cover, title,
 * intro, tags and ranking figure. Callers pick one of two title setters. setTitle hides the rank
 * badge and the title tag, while setRankTitle shows a numbered, coloured badge for positions 0 to
 * 2. Each setter changes only its own views, so every field should be set again on each bind.
 */
package com.ll.fishreader.widget.common.book;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.model.flag.BookSortListType;
import com.ll.paofureader.R;

import java.util.List;

/**
 * A book in a row: cover, title (with a rank badge for the top three), short intro, tags and a
 * ranking figure.
 */
public class CommonBookItemHorizontal extends LinearLayout {
    /**
     * Badge backgrounds indexed by zero-based rank position, with index 0 for first place. There
     * are three entries, so setRankTitle accepts pos 0 to 2 only.
     */
    private static final int[] RANK_COLORS = {R.color.store_rank_1, R.color.store_rank_2, R.color.store_rank_3};

    private final ImageView coverIv;
    private final TextView rankTv;
    private final TextView titleTv;
    private final TextView titleTagTv;
    private final TextView introTv;
    private final TextView tagsTv;
    private final TextView rankInfoTv;

    public CommonBookItemHorizontal(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // 12 dp in pixels for the current screen, e.g. 36 px at density 3.0, with half of it, 18
        // px, as vertical padding.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        // Inflated with this view as parent, so the layout's children become this row's children
        // and the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_common_book_item_horizontal, this);
        coverIv = findViewById(R.id.book_item_cover);
        rankTv = findViewById(R.id.book_item_rank);
        titleTv = findViewById(R.id.book_item_title);
        titleTagTv = findViewById(R.id.book_item_title_tag);
        introTv = findViewById(R.id.book_item_intro);
        tagsTv = findViewById(R.id.book_item_tags);
        rankInfoTv = findViewById(R.id.book_item_rank_info);
    }

    public void setCoverUrl(String url) {
        // Glide loads the image asynchronously into coverIv, and a new load into the same view
        // replaces any earlier request.
        Glide.with(getContext()).load(url).into(coverIv);
    }

    public void setTitle(String title) {
        // Both are hidden here because a row that was set earlier through setRankTitle would
        // otherwise keep its badge and tag.
        rankTv.setVisibility(GONE);
        titleTagTv.setVisibility(GONE);
        titleTv.setText(title);
    }

    /**
     * The title of one of the top three (pos 0 to 2), with its rank badge and the title's tag.
     */
    public void setRankTitle(String title, int pos, String titleTag) {
        titleTv.setText(title);
        // pos is zero-based, so pos 0 shows the badge text 1.
        rankTv.setText(String.valueOf(pos + 1));
        // The caller must keep pos within 0 to 2; pos 3 throws ArrayIndexOutOfBoundsException
        // here.
        rankTv.setBackgroundResource(RANK_COLORS[pos]);
        rankTv.setVisibility(VISIBLE);
        titleTagTv.setText(titleTag);
        // A null or empty tag hides its view, so no blank label stays beside the title.
        titleTagTv.setVisibility(TextUtils.isEmpty(titleTag) ? GONE : VISIBLE);
    }

    public void setShortIntro(String intro) {
        introTv.setText(intro);
    }

    public void setShortIntroLines(int lines) {
        introTv.setMaxLines(lines);
    }

    public void setTags(List<String> tags) {
        // Tags are joined with a middle dot, e.g. [Fantasy, Completed] gives "Fantasy ·
        // Completed". Null or an empty list gives an empty line.
        tagsTv.setText(tags == null ? "" : TextUtils.join(" · ", tags));
    }

    /**
     * The figure the list of the given type ranks by.
     */
    public void setRankInfo(String info, BookSortListType type) {
        rankInfoTv.setText(info);
        // A null or empty figure hides the view instead of leaving a blank label.
        rankInfoTv.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
    }
}
