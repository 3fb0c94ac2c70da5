package com.ll.fishreader.ui.activity;

import android.app.Activity;

/**
 * Something that needs the Activity it is shown in.
 */
public interface ActivityAware {
    void setActivity(Activity activity);

    default void attachActivity(Activity activity) {
        setActivity(activity);
    }
}
