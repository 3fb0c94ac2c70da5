/*
 * Shows a plain Dialog for an activity bean, by default the one ConfigManager holds under
 * "new_user_gift". The banner image is loaded with Glide; tapping the banner or the get button
 * dismisses the dialog and routes to the bean's act URL through UrlRouter, while close only
 * dismisses. Any dismissal calls ReminderQueue.dispatch, and recordShown is called after show.
 */
package com.ll.fishreader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.config.manager.ConfigManager;
import com.ll.fishreader.modulation.model.bean.activity.ActivityBean;
import com.ll.fishreader.startup.ReminderQueue;
import com.ll.paofureader.R;

/**
 * The new user's gift: the configured banner, whose button opens the activity's page. Each show
 * counts against the activity's limits; closing it lets the next start reminder run.
 */
public class NewUserGiftDialog {
    private final Activity activity;
    private final ActivityBean gift;

    public NewUserGiftDialog(Activity activity) {
        this(activity, ConfigManager.getInstance().getActivity("new_user_gift"));
    }

    public NewUserGiftDialog(Activity activity, ActivityBean gift) {
        this.activity = activity;
        this.gift = gift;
    }

    /** Shows nothing while no gift is configured. */
    public void showDialog() {
        // A finishing activity is skipped as well, since a dialog cannot be shown in a window that
        // is going away.
        if (gift == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_user_gift);
        ImageView banner = dialog.findViewById(R.id.new_user_gift_banner);
        Glide.with(activity).load(gift.getImageUrl()).into(banner);
        // Dismissed before routing; the dismiss listener then dispatches the reminder queue as
        // well.
        View.OnClickListener open = v -> {
            dialog.dismiss();
            UrlRouter.route(activity, gift.getActUrl(), null);
        };
        banner.setOnClickListener(open);
        dialog.findViewById(R.id.new_user_gift_get).setOnClickListener(open);
        dialog.findViewById(R.id.new_user_gift_close).setOnClickListener(v -> dialog.dismiss());
        // A dismiss listener, not a cancel listener, so back presses and other cancels reach it
        // too, because a cancel also dismisses.
        dialog.setOnDismissListener(d -> ReminderQueue.getInstance().dispatch());
        dialog.show();
        // Recorded only after show has been called; the early return above records nothing.
        ConfigManager.getInstance().recordShown(gift);
    }
}
