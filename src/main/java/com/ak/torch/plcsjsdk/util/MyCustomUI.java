package com.ak.torch.plcsjsdk.util;

import com.bytedance.sdk.openadsdk.TTCustomUI;

/**
 * The plug-in's UI customisation of the CSJ SDK; it keeps the SDK's defaults.
 */
public class MyCustomUI extends TTCustomUI {
}
