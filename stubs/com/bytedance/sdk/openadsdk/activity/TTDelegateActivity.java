// Stands in for the CSJ (Pangle) ad SDK's delegate Activity (the app only filters starts of it by class name).
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTDelegateActivity extends Activity {
}
