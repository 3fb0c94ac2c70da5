/*
 * Draws a reward-video entry icon on a reader page while the watch quota inherited from
 * RewardVideoQuota is not used up. draw places the icon and records its rectangle, and
 * onTouchEvent treats a touch released inside that rectangle as a tap. Both a tap and onItemClick
 * go through onRewardClicked, which reports the click with pageId and then either loads an ad
 * through AdvertisementManager or shows a limit-reached toast. The quota is checked with
 * ADD_COIN_KEY both when drawing and when clicking.
 */
package com.ll.fishreader.widget.page.templates.recommend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.ll.fishreader.App;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.reader.module.bean.ReaderAdConfig;
import com.ll.fishreader.stats.ActionStat;
import com.ll.fishreader.stats.Analytics;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.paofureader.R;

/**
 * 看视频领鱼币入口模板
 */
public class RewardVideoTemplate extends RewardVideoQuota {
    private static final String TAG = "RewardVideoTemplate";

    private Drawable icon;
    /**
     * The last rectangle the icon was drawn into; it starts empty, so touches miss until draw has
     * placed the icon.
     */
    private Rect iconBounds;
    private Paint paint;

    private String pageId;

    private String rewardText = "看视频，领鱼币";

    public RewardVideoTemplate(@NonNull String pageId) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtils.dpToPx(12.0F));
        paint.setColor(ContextCompat.getColor(App.getAppContext(), R.color.white));

        icon = ContextCompat.getDrawable(App.getAppContext(), R.drawable.watch_reward_video);
        // contentHeight is taken from the icon's intrinsic height, so the drawn entry is exactly
        // as tall as the drawable.
        contentHeight = icon.getIntrinsicHeight();
        iconBounds = new Rect();
        this.pageId = pageId;
    }

    @Override
    protected ReaderAdConfig getReaderAdConfig() {
        return ReaderManager.getInstance().getAdConfig();
    }

    @Override
    public void draw(Canvas canvas, int y, int left, int right, int width) {
        // 今日观看次数未达上限时才绘制入口
        if (!isWatchLimitReached(ADD_COIN_KEY, false)) {
            // The icon spans from left to width minus right and starts below the top padding; for
            // y 100, top padding 20 and contentHeight 60 it covers rows 120 to 180.
            int rewardTop = getTopPadding() + y;
            int rewardBottom = y + getTopPadding() + contentHeight;
            iconBounds.set(left, rewardTop, width - right, rewardBottom);

            icon.setBounds(iconBounds);
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(Context context, View view, MotionEvent event, int x, int y) {
        // Only the release of a touch counts, and it is consumed by returning true only when it
        // lands inside the drawn icon; the context must be an Activity, or the cast throws.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (iconBounds != null && iconBounds.contains(x, y)) {
                onRewardClicked((Activity) context);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
    }


    @Override
    public void onClick(View v) {
        ActionStat.create("spzyb")
                .setPage("reader")
                .report();
    }


    private void onRewardClicked(@NonNull Activity activity) {
        Analytics.create("spzyb")
                .put("curpage_id", pageId)
                .report();

        // The quota is checked again at click time, with true as the second argument, unlike the
        // check in draw; if the limit is reached, a toast reports it instead of loading an ad.
        if (!isWatchLimitReached(ADD_COIN_KEY, true)) {
            AdvertisementManager.getInstance().loadAd(activity, 1, true);
        } else {
            ToastUtils.show("今日观看次数已达上限！");
        }
    }

    @Override
    protected boolean isVisibleOnLoad() {
        return false;
    }

    @Override
    protected void onItemClick(@NonNull Context context, @Nullable View view) {
        // Item clicks go through the same reporting and quota check as touches on the drawn icon.
        onRewardClicked((Activity) context);
    }


}
