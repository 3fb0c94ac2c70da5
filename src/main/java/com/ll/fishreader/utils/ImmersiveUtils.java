/*
 * hideStatusBar sets the fullscreen window flag. The navigation bar methods add or remove
 * hide-navigation plus sticky immersive in the decor view's UI flags and keep the other flags.
 */
package com.ll.fishreader.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Full-screen reading: hides the status bar and the navigation bar.
 */
public class ImmersiveUtils {
    /**
     * Sticky immersive lets a swipe show the bars for a moment without clearing the hidden state.
     */
    private static final int HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // ORing keeps flags set elsewhere, and showNavigationBar clears only these two.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_NAVIGATION);
    }

    public static void showNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~HIDE_NAVIGATION);
    }
}
