/*
 * Adds a local split flag to template cards; it is false until setLocalIsSplit changes it and is
 * read back by isLocalIsSplit.
 */
package com.ll.fishreader.modulation.protocol.base;

/**
 * des: 拆分的template card base
 */

public abstract class SplitTemplateCardBase extends TemplateCardBase {

    private boolean localIsSplit = false;

    public boolean isLocalIsSplit() {
        return localIsSplit;
    }

    public void setLocalIsSplit(boolean localIsSplit) {
        this.localIsSplit = localIsSplit;
    }
}
