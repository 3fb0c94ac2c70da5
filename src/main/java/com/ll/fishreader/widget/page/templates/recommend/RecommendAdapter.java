/*
 * Plugs RecommendBookHolder into BaseListAdapter, so ReaderRecItemBean items are shown through
 * that holder.
 */
package com.ll.fishreader.widget.page.templates.recommend;

import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
import com.ll.fishreader.ui.base.adapter.BaseViewHolder;
import com.ll.fishreader.widget.adapter.BaseListAdapter;
import com.ll.fishreader.widget.page.templates.recommend.holder.RecommendBookHolder;

/**
 * Every item gets a RecommendBookHolder, whatever the viewType.
 */
public class RecommendAdapter extends BaseListAdapter<ReaderRecItemBean> {

    @Override
    protected BaseViewHolder<ReaderRecItemBean> createViewHolder(int viewType) {
        // Each call builds a new instance, so this adapter never reuses or shares a holder object.
        return new RecommendBookHolder();
    }
}
