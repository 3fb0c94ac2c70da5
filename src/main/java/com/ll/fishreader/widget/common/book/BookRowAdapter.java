/*
 * Adapts a list of items to rows of CommonBookItemHorizontal that are built in code rather than
 * from a layout. Each view holder makes one row when it is created. Whenever the holder is bound,
 * it hands that row and the item to the Binder given at construction. The adapter never reads the
 * items itself; all filling of fields happens in the binder.
 */
package com.ll.fishreader.widget.common.book;

import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.ui.base.adapter.BaseViewHolder;
import com.ll.fishreader.widget.adapter.BaseListAdapter;

/**
 * A list of books, each in a CommonBookItemHorizontal row that the binder fills.
 */
public class BookRowAdapter<T> extends BaseListAdapter<T> {

    /**
     * Fills one row from one item on each bind of its holder. Each call replaces what the row
     * shows, so the binder should set every field it uses.
     */
    public interface Binder<T> {
        void bind(CommonBookItemHorizontal row, T item);
    }

    private final Binder<T> binder;

    public BookRowAdapter(Binder<T> binder) {
        this.binder = binder;
    }

    @Override
    protected BaseViewHolder<T> createViewHolder(int viewType) {
        return new BaseViewHolder<T>() {
            private CommonBookItemHorizontal row;

            @Override
            protected int getItemLayoutId() {
                // The row is made in code in onCreateItemView, so no layout resource is given.
                return 0;
            }

            @Override
            public View onCreateItemView(ViewGroup parent) {
                // The holder keeps the row it made, so onBind always passes that same view to the
                // binder.
                row = new CommonBookItemHorizontal(parent.getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return row;
            }

            @Override
            public void onBind(T data, int pos) {
                binder.bind(row, data);
            }
        };
    }
}
