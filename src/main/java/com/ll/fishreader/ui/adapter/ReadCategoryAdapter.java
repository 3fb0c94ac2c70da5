/*
 * Lists a book's chapters as title rows in a RecyclerView, tracks one current chapter index, and
 * reports clicks by adapter position. setData copies the chapters into the adapter's own list.
 * setCurrentIndex repaints only the old and the new row, while setNightMode repaints every row.
 */
package com.ll.fishreader.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.widget.page.PageDayAndNightModule;
import com.ll.fishreader.widget.page.TxtChapter;
import com.ll.paofureader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's catalogue: one row per chapter title, the current chapter highlighted, coloured for
 * day or night.
 */
public class ReadCategoryAdapter extends RecyclerView.Adapter<ReadCategoryAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<TxtChapter> chapters = new ArrayList<>();
    private OnItemClickListener listener;
    private boolean nightMode;
    /**
     * Starts at 0, so the first chapter is highlighted until setCurrentIndex is called.
     */
    private int currentIndex;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        notifyDataSetChanged();
    }

    public void setCurrentIndex(int index) {
        int old = currentIndex;
        currentIndex = index;
        // Both rows are notified: moving from 3 to 7 repaints row 3 in its normal colour and row 7
        // in the highlight.
        notifyItemChanged(old);
        notifyItemChanged(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setData(List<TxtChapter> data) {
        chapters.clear();
        // The adapter keeps its own list, so later changes to the caller's list do not show until
        // setData is called again.
        chapters.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_category, parent, false));
        // The listener is set once per holder and reads the position at click time, so a recycled
        // holder reports the row it shows now.
        holder.title.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView title = holder.title;
        title.setText(chapters.get(position).getTitle());
        // The current chapter uses the highlight colour in both modes. Other rows take their day
        // or night colour from PageDayAndNightModule.
        int color = position == currentIndex ? R.color.tab_text_pressed
                : PageDayAndNightModule.READ_TV_CHAPTER_TEXT_COLOR.getResoures(nightMode);
        title.setTextColor(ContextCompat.getColor(title.getContext(), color));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.read_category_title);
        }
    }
}
