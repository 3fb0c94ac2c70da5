// Stands in for the Torch ad SDK's list of the platforms it can request, in the order it tries them.
package com.ak.torch.base.config;

import java.util.Collection;
import java.util.Arrays;

public final class PlatformConfig {
    /** The SDK's own platform, which also serves its max (fallback) requests. */
    public static final int PLATFORM_MAX = 1;
    /** CSJ (Pangle), served through the aggregator's CSJ plug-in. */
    public static final int PLATFORM_CSJ = 2;

    private PlatformConfig() {
    }

    public static Collection<Integer> getSupportedPlatforms(int adType) {
        return Arrays.asList(PLATFORM_CSJ, PLATFORM_MAX);
    }
}
