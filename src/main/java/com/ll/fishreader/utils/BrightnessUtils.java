/*
 * Reads the system brightness and its auto mode from Settings.System. It sets only the current
 * window's brightness through its layout params and leaves the system setting unchanged.
 * setBrightness maps the 0-255 scale onto the window's 0-1 float.
 */
package com.ll.fishreader.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * The reader's screen brightness: the system setting, and the window's own override (0-255).
 */
public class BrightnessUtils {
    public static boolean isAutoBrightness(Activity activity) {
        // With no stored mode the default is manual, so this reports false.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static int getScreenBrightness(Activity activity) {
        // A missing setting counts as full brightness, 255.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static void setBrightness(Activity activity, int brightness) {
        // Clamps to 1..255 before dividing, so the window value stays above 0. For example, 0
        // gives 1/255 ≈ 0.004, 128 gives ≈ 0.502 and 300 gives 1.0.
        setWindowBrightness(activity, Math.max(1, Math.min(255, brightness)) / 255f);
    }

    /** Hands the brightness back to the system. */
    public static void setDefaultBrightness(Activity activity) {
        setWindowBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private static void setWindowBrightness(Activity activity, float value) {
        // The attributes must be set back on the window for the change to apply.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value;
        activity.getWindow().setAttributes(lp);
    }
}
