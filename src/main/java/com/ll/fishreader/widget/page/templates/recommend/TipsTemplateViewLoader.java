/*
 * Builds the tip-and-reward-video block shown inside reader pages and handles its three click
 * targets. createView inflates and themes the layout, asynchronously fetches the current book's
 * reward guide to fill the count text and decide whether the rank entry works, and remembers the
 * hosting Activity weakly. Tapping the tip text opens a PayDialog and subscribes once to
 * PayResultEvent on the app EventBus; a result code of 2 closes that dialog and shows a success
 * dialog on the remembered Activity. The icon checks and records the daily quota through
 * RewardVideoQuota before loading an ad, and the row opens the rank screen. release disposes both
 * subscriptions and dismisses open dialogs; the book id is read from ReadActivity.CURRENT_BOOK_ID
 * each time it is needed.
 */
package com.ll.fishreader.widget.page.templates.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.App;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.model.local.ReadSettings;
import com.ll.fishreader.model.repository.BookRepository;
import com.ll.fishreader.pangolin.AdvertisementManager;
import com.ll.fishreader.pay.event.PayResultEvent;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.stat.Analytics;
import com.ll.fishreader.tip.activity.TipRankActivity;
import com.ll.fishreader.tip.bean.RewardGuideBean;
import com.ll.fishreader.tip.dialog.PayDialog;
import com.ll.fishreader.tip.dialog.PaySuccessDialog;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.ResponseMapper;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.templates.view.TemplateViewConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewData;
import com.ll.fishreader.widget.page.templates.view.TemplateViewLoader;
import com.ll.paofureader.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * 阅读页中的打赏与激励视频模板
 */
public class TipsTemplateViewLoader extends TemplateViewLoader implements View.OnClickListener {

    public static final String LOADER_NAME = "TipsTemplateViewLoader";
    private static final String TAG = "TipsTemplateViewLoader";

    private static final int EXTRA_HEIGHT = 93;

    /**
     * Stays false until a reward guide response arrives, so rank clicks before then only report
     * analytics.
     */
    private boolean rankEnabled = false;
    private PayDialog payDialog;
    private Dialog successDialog;
    /**
     * One field shared by every view this loader creates; a new createView disposes the previous
     * request, so only the newest view receives the guide.
     */
    private Disposable tipsDisposable;
    /**
     * Created on the first pay-dialog click and reused afterwards; onRankClick and release dispose
     * it and set it to null, so the next tip click subscribes again.
     */
    private Disposable paySubscription;
    /**
     * Loaded in createViewInfo only to size the block.
     */
    private Drawable watchIcon;

    private WeakReference<Activity> activityRef;//引用用于显示支付成功的弹窗

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer viewContainer, @Nullable TemplateViewData data) {
        // Inflated with attachToRoot false; the returned view is attached by the container, not
        // here.
        View itemView = LayoutInflater.from(context).inflate(R.layout.reader_template_view_tips, viewContainer, false);
        //设置背景
        boolean night = ReadSettings.getInstance().isNightMode();
        if (itemView != null) {
            if (night) {
                itemView.setBackgroundResource(PageStyle.NIGHT.getBgColor());
            } else {
                itemView.setBackgroundResource(ReadSettings.getInstance().getPageStyle().getBgColor());
            }
        }

        itemView.findViewById(R.id.tips_iv).setOnClickListener(this);
        itemView.findViewById(R.id.tips_tip_tv).setOnClickListener(this);
        TextView tipTv = itemView.findViewById(R.id.tips_count_tv);
        LinearLayout tipsLl = itemView.findViewById(R.id.tips_ll);
        tipsLl.setOnClickListener(this);
        TextView title = itemView.findViewById(R.id.tips_title);
        ImageView more = itemView.findViewById(R.id.tips_more_iv);
        if (night) {
            title.setTextColor(Color.WHITE);
        } else {
            title.setTextColor(0xCC040C12);
        }
        if (night) {
            tipTv.setTextColor(Color.WHITE);
        } else {
            tipTv.setTextColor(0x80212121);
        }

        // Without a book id no guide is requested, so the layout's default text stays and
        // rankEnabled stays false.
        if (!TextUtils.isEmpty(ReadActivity.CURRENT_BOOK_ID)) {
            if (tipsDisposable != null && !tipsDisposable.isDisposed()) {
                tipsDisposable.dispose();
            }
            // Errors go to ignoreError, which leaves the text and rank state as they were.
            tipsDisposable = BookRepository.getInstance()
                    .getRewardGuide(ReadActivity.CURRENT_BOOK_ID)
                    .compose(ResponseMapper::map)
                    .subscribe(tipBeanResponse -> updateTipView(tipTv, more, tipBeanResponse), e -> ignoreError(e));
        }

        // Only an Activity context is remembered; with any other context showPaySuccess does
        // nothing.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }

        ActionStat.create("admire").setPage("reader").put("curpage_id", ReadActivity.CURRENT_BOOK_ID).report();

        return itemView;
    }

    /**
     * Only fills text when the guide has some, and only ever hides the "more" arrow, never shows
     * it again.
     */
    private void updateTipView(TextView tipTv, ImageView more, RewardGuideBean tipBean) throws Exception {
        if (tipBean != null) {
            if (!TextUtils.isEmpty(tipBean.getText())) {
                tipTv.setText(tipBean.getText());
            }
            rankEnabled = tipBean.getRankEnabled();
            if (!rankEnabled) {
                more.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skipped when no Activity was remembered or it has been collected.
     */
    private void showPaySuccess() {
        if (activityRef != null && activityRef.get() != null) {
            successDialog = new PaySuccessDialog(activityRef.get(), ReadActivity.CURRENT_BOOK_ID, "reader");
            successDialog.show();
        }
    }

    @Nullable
    @Override
    public TemplateViewConfig createViewInfo() {
        //计算下高度
        watchIcon = ContextCompat.getDrawable(App.getAppContext(), R.drawable.watch_reward_video);

        TemplateViewConfig config = new TemplateViewConfig();
        // Height is dp2px of the icon's intrinsic height, plus 20 above and below, plus
        // EXTRA_HEIGHT; if dp2px returns 150, the height is 150 + 40 + 93 = 283.
        config.setHeight(DensityUtils.dp2px(watchIcon.getIntrinsicHeight()) + 20 * 2 + EXTRA_HEIGHT);
        return config;
    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }

    @Override
    public String getLoaderName() {
        return LOADER_NAME;
    }

    @Override
    public void release(@NonNull View viewHolder) {
        // Called when the view is dropped; disposing here stops guide and pay callbacks from
        // touching a discarded view or dialog.
        if (tipsDisposable != null && !tipsDisposable.isDisposed()) {
            tipsDisposable.dispose();
        }
        if (paySubscription != null && !paySubscription.isDisposed()) {
            paySubscription.dispose();
            paySubscription = null;
        }
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
            payDialog = null;
        }
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
            successDialog = null;
        }
    }

    @Override
    public void onRecycle() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips_tip_tv:
                showPayDialog(v.getContext());
                break;
            case R.id.tips_iv:
                if (v.getContext() instanceof Activity) {
                    onWatchVideoClick((Activity) v.getContext());
                }
                break;
            case R.id.tips_ll:
                if (v.getContext() instanceof Activity) {
                    onRankClick((Activity) v.getContext());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击看广告赚钱
     */
    private void onWatchVideoClick(Activity context) {
        Analytics.create("spzyb").put("curpage_id", ReadActivity.CURRENT_BOOK_ID).report();
        // addCount is true, so a click under the limit is counted at click time, before loadAd is
        // called.
        if (!RewardVideoQuota.isWatchLimitReached(ReaderManager.getInstance().getReaderAdConfig(), RewardVideoQuota.ADD_COIN_KEY, true)) {
            AdvertisementManager.getInstance().loadAd(context, 1, true);
        } else {
            ToastUtils.show("今日观看次数已达上限！");
        }
    }

    /**
     * 点击打赏，显示支付弹窗
     */
    private void showPayDialog(Context context) {

        // Each click builds a new dialog and replaces the reference, so only the latest one is
        // dismissed on payment.
        payDialog = new PayDialog(context, ReadActivity.CURRENT_BOOK_ID, "reader");
        payDialog.show();

        // The null check keeps repeated clicks from stacking duplicate event subscriptions.
        if (paySubscription == null) {
            paySubscription = EventBus.getInstance()
                    .ofType(PayResultEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onPayResult);
        }

        Analytics.create("admire").setPage("reader").put("curpage_id", ReadActivity.CURRENT_BOOK_ID).report();

    }

    private void onPayResult(PayResultEvent result) throws Exception {
        // Only result code 2 is acted on; any other result leaves the pay dialog open.
        if (result.getResult() == 2) {
            if (payDialog != null && payDialog.isShowing()) {
                payDialog.dismiss();
                payDialog = null;
            }
            showPaySuccess();
        }
    }

    /**
     * 点击排行榜icon
     */
    private void onRankClick(Activity activity) {
        if (!TextUtils.isEmpty(ReadActivity.CURRENT_BOOK_ID) && rankEnabled) {
            TipRankActivity.start(activity, ReadActivity.CURRENT_BOOK_ID);
        }

        // Leaving for the rank screen drops the pay subscription; a later tip click re-subscribes.
        if (paySubscription != null) {
            paySubscription.dispose();
            paySubscription = null;
        }

        Analytics.create("admireph").setPage("reader").put("curpage_id", ReadActivity.CURRENT_BOOK_ID).report();
    }

    /**
     * Swallows the guide request error so the subscription does not fail.
     */
    private static void ignoreError(Throwable e) throws Exception {
    }
}
