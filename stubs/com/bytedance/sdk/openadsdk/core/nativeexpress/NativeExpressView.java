// Stands in for the CSJ (Pangle) ad SDK's view of a rendered express ad.
package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressView extends FrameLayout {
    public NativeExpressView(Context context) {
        super(context);
    }
}
