// Stands in for the CSJ (Pangle) download library's delegate Activity (the app only filters starts of it by class name).
package com.ss.android.downloadlib.activity;

import android.app.Activity;

public class TTDelegateActivity extends Activity {
}
