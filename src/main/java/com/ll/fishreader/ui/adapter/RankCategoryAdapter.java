/*
 * Shows ranking categories as centred text rows built in code, styled by each category's selected
 * flag. The flag lives on the mutable RankCategory, and the adapter keeps no selection of its own.
 * Whoever owns the list calls setSelected and then has the rows rebound.
 */
package com.ll.fishreader.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.ui.base.adapter.BaseViewHolder;
import com.ll.fishreader.widget.adapter.BaseListAdapter;
import com.ll.paofureader.R;

/**
 * The ranking categories; the selected one is highlighted.
 */
public class RankCategoryAdapter extends BaseListAdapter<RankCategoryAdapter.RankCategory> {

    /**
     * The name and event id are fixed at construction; only selected can change afterwards.
     */
    public static class RankCategory {
        private final String name;
        private final String eventId;
        private boolean selected;

        public RankCategory(String name, String eventId, boolean selected) {
            this.name = name;
            this.eventId = eventId;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public String getEventId() {
            return eventId;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    @Override
    protected BaseViewHolder<RankCategory> createViewHolder(int viewType) {
        return new BaseViewHolder<RankCategory>() {
            private TextView nameTv;

            @Override
            protected int getItemLayoutId() {
                // No layout resource is needed, because onCreateItemView builds the row itself.
                return 0;
            }

            @Override
            public View onCreateItemView(ViewGroup parent) {
                nameTv = new TextView(parent.getContext());
                // 48 dp converted to pixels: at a density of 3.0 that is 144 px, and the int cast
                // truncates any fraction.
                int height = (int) (48 * parent.getResources().getDisplayMetrics().density);
                nameTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                nameTv.setGravity(Gravity.CENTER);
                return nameTv;
            }

            @Override
            public void onBind(RankCategory data, int pos) {
                nameTv.setText(data.getName());
                // Setting the view's selected state also lets state-based drawables react,
                // alongside the explicit colours set below.
                nameTv.setSelected(data.isSelected());
                nameTv.setTextColor(ContextCompat.getColor(getContext(),
                        data.isSelected() ? R.color.store_accent : R.color.store_text_light));
                nameTv.setBackgroundResource(data.isSelected() ? android.R.color.white : R.color.store_divider);
            }
        };
    }
}
