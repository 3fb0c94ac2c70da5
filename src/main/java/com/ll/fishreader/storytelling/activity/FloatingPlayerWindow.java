package com.ll.fishreader.storytelling.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ll.fishreader.storytelling.StorytellingStateManager;
import com.ll.paofureader.R;

/**
 * The small floating player shown over other screens while a book is read aloud; a tap opens the
 * full-screen player.
 */
public class FloatingPlayerWindow extends PopupWindow {

    public FloatingPlayerWindow(Activity activity) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView view = new TextView(activity);
        view.setText(R.string.storytelling_floating);
        view.setOnClickListener(v -> StorytellingStateManager.getInstance().getState().onEnter(activity));
        setContentView(view);
        activity.getWindow().getDecorView().post(() -> {
            if (!activity.isFinishing()) {
                showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.END, 0, 0);
            }
        });
    }
}
