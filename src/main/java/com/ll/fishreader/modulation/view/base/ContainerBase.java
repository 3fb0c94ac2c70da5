package com.ll.fishreader.modulation.view.base;

/**
 * A container as ContainerFactory.buildAndInflate makes it: its view built, then initView finds
 * the view's parts.
 */
public abstract class ContainerBase extends ContainerViewBase {

    public void initView() {
    }
}
