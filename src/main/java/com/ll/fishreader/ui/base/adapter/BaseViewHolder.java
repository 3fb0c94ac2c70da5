package com.ll.fishreader.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One list row: it builds its view (by default from getItemLayoutId()), finds its parts in
 * initView and shows an item in onBind. BaseListAdapter drives it.
 */
public abstract class BaseViewHolder<T> {
    protected Context context;
    private View itemView;

    protected abstract int getItemLayoutId();

    public View onCreateItemView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
    }

    public void initView() {
    }

    public abstract void onBind(T data, int pos);

    public View findById(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return context;
    }

    /** Builds the row's view in parent's context and finds its parts. */
    public final View create(ViewGroup parent) {
        context = parent.getContext();
        itemView = onCreateItemView(parent);
        initView();
        return itemView;
    }
}
