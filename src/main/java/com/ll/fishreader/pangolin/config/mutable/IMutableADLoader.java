package com.ll.fishreader.pangolin.config.mutable;

/**
 * A loader that rotates over several ad spaces and can drop its pooled ads.
 */
public interface IMutableADLoader {
    void clearADCache();

    int getAdLoaderNum();
}
