// Stands in for the CSJ (Pangle) ad SDK's UI customisation, which an app extends (looked up by name).
package com.bytedance.sdk.openadsdk;

public class TTCustomUI {
}
