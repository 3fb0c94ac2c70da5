/*
 * Lays out its rows as headers, then items, then footers, and getItemCount is their sum. Headers
 * and footers get negative view types mapped through fixedRows, so onCreateViewHolder finds the
 * same header callback or footer view again from the type, while item rows use type 0 and a holder
 * made by the subclass. Click handlers turn adapter positions into item positions by subtracting
 * the header count. Binding the last item asks for more, at most once for each item count, until
 * refreshItems resets that.
 */
package com.ll.fishreader.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.ui.base.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items with header rows above them and footer views below. Item positions given to
 * the listeners and to getItem count items only, without the headers.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static class AdapterOptions {
    }

    /** A header row: it builds its view once and is told each time it is shown. */
    public interface HeaderCallback {
        View createView(ViewGroup parent);

        void onBindView(View view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    /** Called when the last item is shown, once for each length of the list. */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final List<T> items = new ArrayList<>();
    private final List<HeaderCallback> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /** Each header and footer ever shown; its view type is -1 - its index here. */
    private final List<Object> fixedRows = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnLoadMoreListener loadMoreListener;
    /** The item count load-more was last asked at; -1 after a refresh. */
    private int loadMoreAt = -1;

    public BaseListAdapter() {
    }

    public BaseListAdapter(Context context, AdapterOptions options) {
    }

    protected abstract BaseViewHolder<T> createViewHolder(int viewType);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public T getItem(int position) {
        // Out-of-range positions give null, which the click handlers use to ignore rows that no
        // longer map to an item, for example NO_POSITION (-1) minus the header count.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getItems() {
        // The live list is returned, so changing it directly skips notifyDataSetChanged.
        return items;
    }

    public int getItemSize() {
        return items.size();
    }

    /** An empty page changes nothing, so it does not ask for more either. */
    public void addItems(List<T> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void refreshItems(List<T> newItems) {
        items.clear();
        // The reset lets load-more fire again even when the new list is as long as the one that
        // last asked, such as 20 items both before and after a refresh.
        loadMoreAt = -1;
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void addHeaderView(HeaderCallback header) {
        // contains compares with equals, so a header that is already present is not added twice.
        if (!headers.contains(header)) {
            headers.add(header);
            notifyDataSetChanged();
        }
    }

    public void removeHeaderView(HeaderCallback header) {
        if (headers.remove(header)) {
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View footer) {
        if (!footers.contains(footer)) {
            footers.add(footer);
            notifyDataSetChanged();
        }
    }

    public void removeAllFooterView() {
        if (!footers.isEmpty()) {
            footers.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 1 header, 10 items and 2 footers give 13 rows.
        return headers.size() + items.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row;
        if (position < headers.size()) {
            row = headers.get(position);
        } else if (position - headers.size() >= items.size()) {
            row = footers.get(position - headers.size() - items.size());
        } else {
            return 0;
        }
        // Entries are never removed from fixedRows, so a header removed and added again keeps its
        // old view type.
        int index = fixedRows.indexOf(row);
        if (index < 0) {
            fixedRows.add(row);
            index = fixedRows.size() - 1;
        }
        // Index 0 becomes -1 and index 1 becomes -2, so these types never clash with the item type
        // 0, and onCreateViewHolder reverses this with -1 - viewType.
        return -1 - index;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType < 0) {
            Object row = fixedRows.get(-1 - viewType);
            // A header callback builds a new view for each holder, but a footer is the same View
            // instance each time, which is why it is detached first.
            View view = row instanceof HeaderCallback ? ((HeaderCallback) row).createView(parent) : (View) row;
            // row stays null here, because headers bind through their callback and footers are
            // skipped in onBindViewHolder, as itemPos >= items.size() for them.
            return new Holder(detach(view), null);
        }
        BaseViewHolder<T> row = createViewHolder(viewType);
        Holder holder = new Holder(row.create(parent), row);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not when the holder is created, because
            // holders are reused for other positions.
            int pos = holder.getAdapterPosition() - headers.size();
            if (itemClickListener != null && getItem(pos) != null) {
                itemClickListener.onItemClick(v, pos);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition() - headers.size();
            return itemLongClickListener != null && getItem(pos) != null
                    && itemLongClickListener.onItemLongClick(v, pos);
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            return;
        }
        int itemPos = position - headers.size();
        if (itemPos < items.size()) {
            ((Holder) holder).row.onBind(items.get(itemPos), itemPos);
            // With 20 items, binding item 19 sets loadMoreAt to 20 and calls onLoadMore; binding
            // it again does nothing until addItems grows the list, say to 40, when item 39 asks
            // again.
            if (itemPos == items.size() - 1 && loadMoreListener != null && loadMoreAt != items.size()) {
                loadMoreAt = items.size();
                loadMoreListener.onLoadMore();
            }
        }
    }

    /** A reused header or footer view leaves the parent it had before. */
    private static View detach(View view) {
        // A View can have only one parent, so a view still attached elsewhere is removed before
        // RecyclerView attaches it.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private static class Holder extends RecyclerView.ViewHolder {
        /**
         * null for header and footer holders.
         */
        final BaseViewHolder row;

        Holder(View itemView, BaseViewHolder row) {
            super(itemView);
            this.row = row;
        }
    }
}
