// Stands in for the Torch ad SDK's root view, which holds a platform's rendered ad.
package com.ak.torch.core.view;

import android.content.Context;
import android.widget.FrameLayout;

public class TorchNativeRootView extends FrameLayout {
    public TorchNativeRootView(Context context) {
        super(context);
    }
}
