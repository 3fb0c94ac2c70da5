package com.ll.fishreader.modulation.view.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;

/**
 * The view of one template: built for a parent, then shown with a template's data.
 * ContainerFactory creates it by its class name; subclasses need a public no-argument constructor.
 */
public abstract class ContainerViewBase {
    protected Context context;
    private View itemView;

    public View createItemView(ViewGroup parent) {
        context = parent.getContext();
        itemView = onCreateView(parent);
        return itemView;
    }

    protected abstract View onCreateView(ViewGroup parent);

    public abstract void bindData(TemplateBase template);

    public View getView() {
        return itemView;
    }

    protected <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }
}
