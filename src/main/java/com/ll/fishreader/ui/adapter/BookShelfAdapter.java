/*
 * Binds shelf items to a cover, a title, a status tag and a selection mark. The optional selection
 * set is the caller's own object, not a copy. The adapter only reads it while binding, so after
 * changing the set the caller must have the rows rebound for the marks to update.
 */
package com.ll.fishreader.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.bookshelf.model.bean.BookShelfItem;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.ui.base.adapter.BaseViewHolder;
import com.ll.fishreader.widget.adapter.BaseListAdapter;
import com.ll.paofureader.R;

import java.util.Set;

/**
 * The shelf's books: cover, title and a tag for a book gone off the shelf or with new chapters.
 * With a selection set (the edit screen) each book also shows whether it is selected.
 */
public class BookShelfAdapter extends BaseListAdapter<BookShelfItem> {
    private final Set<BookShelfItem> selection;

    public BookShelfAdapter() {
        // Passing null hides the selection mark on every row.
        this(null);
    }

    public BookShelfAdapter(Set<BookShelfItem> selection) {
        this.selection = selection;
    }

    @Override
    protected BaseViewHolder<BookShelfItem> createViewHolder(int viewType) {
        return new BaseViewHolder<BookShelfItem>() {
            private ImageView cover;
            private TextView title;
            private TextView tag;
            private View check;

            @Override
            protected int getItemLayoutId() {
                return R.layout.item_book_shelf;
            }

            @Override
            public void initView() {
                cover = (ImageView) findById(R.id.book_shelf_item_cover);
                title = (TextView) findById(R.id.book_shelf_item_title);
                tag = (TextView) findById(R.id.book_shelf_item_tag);
                check = findById(R.id.book_shelf_item_check);
            }

            @Override
            public void onBind(BookShelfItem data, int pos) {
                CollBookBean book = data.collBook;
                // Glide loads into the recycled ImageView and replaces any load started there for
                // the book the row showed before.
                Glide.with(getContext()).load(book.getCover()).into(cover);
                title.setText(book.getTitle());
                // The tag shows when the book is off the shelf or updated. Off-shelf decides the
                // text, so a book that is both reads as off shelf.
                tag.setVisibility(book.isOffShelf() || book.isUpdate() ? View.VISIBLE : View.GONE);
                tag.setText(book.isOffShelf() ? R.string.book_shelf_off_shelf : R.string.book_shelf_updated);
                check.setVisibility(selection == null ? View.GONE : View.VISIBLE);
                // Selection is tested by set membership, so it depends on BookShelfItem's equals
                // and hashCode.
                check.setSelected(selection != null && selection.contains(data));
            }
        };
    }
}
