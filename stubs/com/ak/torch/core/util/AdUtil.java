// Stands in for the Torch ad SDK's ad utilities.
package com.ak.torch.core.util;

public final class AdUtil {
    private AdUtil() {
    }

    public static String buildUniqueId(String slotId, String time, int index) {
        return slotId + "_" + time + "_" + index;
    }
}
