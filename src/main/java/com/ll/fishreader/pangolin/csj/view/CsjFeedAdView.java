/*
 * Binds one feed ad from the ad SDK, held in JuheAdData, into the base view's image, title,
 * description, source text and button, then registers this view with the SDK for interaction. The
 * SDK's callbacks then report a "ggtc" event tagged with the position id, the current book id and
 * "csj_feed". Clicks and creative clicks go through Analytics, and impressions go through
 * ActionStat.
 */
package com.ll.fishreader.pangolin.csj.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ll.fishreader.pangolin.juhe.model.JuheAdData;
import com.ll.fishreader.pangolin.juhe.view.BaseFeedAdView;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.stat.Analytics;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ToastUtils;

import java.util.Collections;
import java.util.List;

public class CsjFeedAdView extends BaseFeedAdView {
    public CsjFeedAdView(@NonNull Context context, @NonNull JuheAdData data) {
        super(context,data);

    }

    /**
     * Returns before touching any view when the data holds no feed ad, so every passed-in view
     * keeps whatever it already showed.
     */
    @Override
    protected void bindAd(@NonNull JuheAdData data,
                     AppCompatTextView customTitleText, AppCompatTextView customDescText,
                     AppCompatImageView customImageView, AppCompatTextView customAppText,
                     AppCompatButton customButton) {
        TTFeedAd ttFeedAd = data.getFeedAd();
        if(ttFeedAd == null) return;

        List<TTImage> imageList = ttFeedAd.getImageList();
        // Only the first image is loaded; a null or empty list leaves the image view unchanged
        // while the text fields are still filled.
        if (null != imageList && imageList.size() > 0) {
            TTImage ttImage = imageList.get(0);
            Glide.with(getContext()).load(ttImage.getImageUrl()).into(customImageView);
        }

        String title = ttFeedAd.getTitle();
        String description = ttFeedAd.getDescription();
        String buttonText = ttFeedAd.getButtonText();
        String source = ttFeedAd.getSource();
        customTitleText.setText(title);
        customDescText.setText(description);
        customAppText.setText(source);

        customButton.setText(buttonText);

        // This view is the container the SDK watches, clickContainer is passed as the click views,
        // and a list holding only this view is passed as the creative views.
        ttFeedAd.registerViewForInteraction(
                CsjFeedAdView.this,
                clickContainer,
                Collections.singletonList(this),
                new TTNativeAd.AdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        // A null ad object skips both the debug toast and the report.
                        if (null != ttNativeAd) {
                            if (LogUtils.DEBUG) {
                                ToastUtils.show("广告" + ttNativeAd.getTitle() + "被点击");
                                LogUtils.d("ReaderFeedNativeADBean onAdClicked, CSJNativeAd,posId=" + data.getPosId());
                            }
                            // Clicks are reported through Analytics, while the impression in
                            // onAdShow goes through ActionStat under the same event name.
                            Analytics.create("ggtc")
                                    .put("attr", data.getPosId())
                                    .put("curpage_id", ReadActivity.CURRENT_BOOK_ID)
                                    .put("ad_type", "csj_feed")
                                    .report();
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        if (null != ttNativeAd) {
                            if (LogUtils.DEBUG) {
                                ToastUtils.show("广告" + ttNativeAd.getTitle() + "创意按钮被点击");
                                LogUtils.d("ReaderFeedNativeADBean onAdCreativeClick, CSJNativeAd,posId=" + data.getPosId());
                            }
                            // Sends the same event name and fields as onAdClicked, so the two
                            // click kinds cannot be told apart in the report.
                            Analytics.create("ggtc")
                                    .put("attr", data.getPosId())
                                    .put("curpage_id", ReadActivity.CURRENT_BOOK_ID)
                                    .put("ad_type", "csj_feed")
                                    .report();
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        if (null != ttNativeAd) {
                            if (LogUtils.DEBUG) {
                                ToastUtils.show("广告" + ttNativeAd.getTitle() + "展示");
                                LogUtils.d("ReaderFeedNativeADBean onAdShow, CSJNativeAd,posId=" + data.getPosId());
                            }
                            // Impressions use ActionStat instead of Analytics but carry the same
                            // three fields.
                            ActionStat.create("ggtc")
                                    .put("attr", data.getPosId())
                                    .put("curpage_id", ReadActivity.CURRENT_BOOK_ID)
                                    .put("ad_type", "csj_feed")
                                    .report();
                        }
                    }
                });
    }
}
