// Stands in for FreeReflection: unseal lifts nothing here and reports success (0).
package me.weishu.reflection;

import android.content.Context;

public final class Reflection {
    private Reflection() {
    }

    public static int unseal(Context context) {
        return 0;
    }
}
