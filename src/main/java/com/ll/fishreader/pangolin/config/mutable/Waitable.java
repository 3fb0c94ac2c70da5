package com.ll.fishreader.pangolin.config.mutable;

/**
 * A loader whose ads can be waited for.
 */
public interface Waitable {
    /**
     * @param autoLoad start a load and wait for it when nothing is ready
     * @return whether an ad is ready
     */
    boolean waitForLoad(boolean autoLoad);
}
