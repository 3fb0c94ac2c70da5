package com.ll.fishreader.pangolin;

import java.util.List;

/**
 * A native ad loader configured with space ids, handing out one ad at a time.
 */
public interface INativeADLoader {
    void initWithConfigSpaceIds(List<String> configSpaceIds);

    FeedNativeAd getNativeAd();
}
