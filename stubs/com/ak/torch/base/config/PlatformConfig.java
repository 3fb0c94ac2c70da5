// Stands in for the Torch ad SDK's list of the platforms it can request, in the order it tries them.
package com.ak.torch.base.config;

import java.util.Collection;
import java.util.Collections;

public final class PlatformConfig {
    /** The SDK's own platform, which also serves its max (fallback) requests. */
    public static final int PLATFORM_MAX = 0;

    private PlatformConfig() {
    }

    public static Collection<Integer> getSupportedPlatforms(int adType) {
        return Collections.singletonList(PLATFORM_MAX);
    }
}
