package com.ll.fishreader.presenter.callback;

/**
 * A page that reloads everything it shows; a re-tapped tab (core.view.Refreshable) does the same.
 */
public interface Refreshable extends com.ll.fishreader.core.view.Refreshable {
    void reloadAll();

    @Override
    default void refresh() {
        reloadAll();
    }
}
