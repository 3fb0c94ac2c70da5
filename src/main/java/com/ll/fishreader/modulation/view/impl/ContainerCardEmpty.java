package com.ll.fishreader.modulation.view.impl;

import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.view.base.ContainerBase;

/**
 * Shows nothing: the container of a template that has no container of its own.
 */
public class ContainerCardEmpty extends ContainerBase {

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    @Override
    public void bindData(TemplateBase template) {
    }
}
