/*
 * Maps each template to a view type through its container id, and records which container id
 * produced each view type. When the list asks for a new holder of a type, it gets a
 * ContainerHolder for the recorded id. So getItemViewType must have run for a type before
 * createViewHolder asks for that type.
 */
package com.ll.fishreader.modulation.view;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.ui.base.adapter.BaseViewHolder;
import com.ll.fishreader.widget.adapter.BaseListAdapter;

/**
 * A list of templates, each shown in the container of its id; the view type of a row is its
 * container's (ContainerDefine), and an id without a container gets the empty one.
 */
public class TemplateAdapter extends BaseListAdapter<TemplateBase> {
    /**
     * Maps view type to container id and is filled as rows are typed. Type 0 keeps whichever
     * unmapped id was seen last.
     */
    private final SparseArray<String> containerIds = new SparseArray<>();

    @Override
    public int getItemViewType(int position) {
        TemplateBase template = getItem(position);
        if (template == null) {
            return super.getItemViewType(position);
        }
        Integer type = ContainerDefine.ContainerType.TYPE_2_VIEW_TYPE.get(template.getContainerId());
        // An id with no entry in TYPE_2_VIEW_TYPE gets view type 0.
        int viewType = type == null ? 0 : type;
        containerIds.put(viewType, template.getContainerId());
        return viewType;
    }

    @Override
    protected BaseViewHolder<TemplateBase> createViewHolder(int viewType) {
        return new ContainerHolder(containerIds.get(viewType));
    }

    /**
     * Holds one container per row view. The container is created in onCreateItemView and reused by
     * every later onBind of that row.
     */
    private static class ContainerHolder extends BaseViewHolder<TemplateBase> {
        private final String containerId;
        private ContainerBase container;

        ContainerHolder(String containerId) {
            this.containerId = containerId;
        }

        @Override
        protected int getItemLayoutId() {
            // There is no layout resource; the row's view comes from the container built in
            // onCreateItemView.
            return 0;
        }

        @Override
        public View onCreateItemView(ViewGroup parent) {
            container = ContainerFactory.buildAndInflate(parent.getContext(), containerId);
            return container.getView();
        }

        @Override
        public void onBind(TemplateBase data, int pos) {
            container.bindData(data);
        }
    }
}
