/*
 * Wraps either a Torch native ad or a TTFeedAd in one bean with title, description, button text,
 * extra text, slot id and a scaled bitmap. One bind method fills it, loading the image
 * synchronously through Glide at the screen width minus 64dp. showAd and handleAdClick then act on
 * whichever SDK object is set, checking Torch first. release drops the references.
 */
package com.ll.fishreader.pangolin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.core.ad.TorchNativeAd;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ll.fishreader.App;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原生广告Bean，统一封装Torch原生广告和穿山甲信息流广告；
 * 核心变量：
 * {@link #torchAd} Torch SDK原生广告bean
 * {@link #feedAd} 穿山甲原生广告bean
 * {@link #image} 广告图
 * {@link #desc} 副标题
 * {@link #title} 主标题
 * {@link #btnText} 按钮文案
 * {@link #extText} 附加文字
 */
public class FeedNativeAd {
    private static final boolean DEBUG = false;
    private Bitmap image = null;
    private String title;
    private String desc;
    private String extText;
    private String btnText;
    private String adSpaceId;
    private TorchNativeAd torchAd;
    private TTFeedAd feedAd;
    /**
     * Stays 0 when no image was loaded.
     */
    private int imageHeight;


    /**
     * Glide's get() blocks until the bitmap is decoded, so this must run off the main thread; a
     * failed download on the contentimg path surfaces as the thrown exception.
     */
    public FeedNativeAd bindTorchAd(TorchNativeAd ad) throws Exception {
        this.torchAd = ad;
        JSONObject content = torchAd.getContent();

        String url = content.optString("contentimg");

        int height = content.optInt("h");
        int width = content.optInt("w");

        // Image heights below are derived from this width.
        int widthPixels = DensityUtils.getDisplayMetrics().widthPixels - DensityUtils.dp2px(64.0F);
        int heightPixels;

        if (!TextUtils.isEmpty(url)) {
            // The height depends on the reported size: 720x240 takes one third of the width (888
            // gives 296). Any other 720-wide image uses 166.5/296 (888 gives 499). Everything
            // else, including a missing w that reads as 0, uses 222/296 (888 gives 666).
            if (width == 720 && height == 240) {
                heightPixels = widthPixels / 3;
            } else if (width == 720) {
                heightPixels = (int) (widthPixels * 166.5 / 296.0);
            } else {
                heightPixels = widthPixels * 222 / 296;
            }
            image = Glide.with(App.getAppContext()).load(url)
                    .asBitmap()
                    .into(widthPixels, heightPixels)
                    .get();
            imageHeight = heightPixels;

        } else {
            // Without contentimg only the first entry of imgs is tried; a missing array or entry
            // or a failed download is swallowed, leaving image null and imageHeight 0.
            try {
                JSONArray imgs = content.optJSONArray("imgs");
                JSONObject jsonObject = imgs.optJSONObject(0);
                url = jsonObject.optString("url");

                if (!TextUtils.isEmpty(url)) {
                    heightPixels = (int) (widthPixels * 166.5 / 296.0);
                    image = Glide.with(App.getAppContext()).load(url)
                            .asBitmap()
                            .into(widthPixels, heightPixels)
                            .get();
                    imageHeight = heightPixels;
                }
            } catch (Exception ex) {
                // 没有可用的图片时不设置广告图
            }
        }


        // Missing text keys become empty strings, whereas bindTtFeedAd stores whatever the feed ad
        // returns.
        title = content.optString("title", "");
        desc = content.optString("desc", "");
        btnText = content.optString("btntext", "");
        extText = content.optString("ext_text", "");
        adSpaceId = torchAd.getAdSpaceId();

        return this;
    }


    /**
     * torchAd is not cleared here, so an instance bound both ways keeps using the Torch ad in
     * showAd and handleAdClick.
     */
    public FeedNativeAd bindTtFeedAd(String adSpaceId, TTFeedAd feedAd) throws Exception {
        this.feedAd = feedAd;
        this.title = feedAd.getTitle();
        this.desc = feedAd.getDescription();
        this.btnText = feedAd.getButtonText();
        this.extText = feedAd.getSource();

        int widthPixels = DensityUtils.getDisplayMetrics().widthPixels - DensityUtils.dp2px(64.0F);
        int heightPixels;
        // 使用第一张能成功加载的图片
        for (TTImage img : feedAd.getImageList()) {
            heightPixels = (int) (widthPixels * 166.5 / 296.0);
            // A failed download is swallowed and the next image is tried; if the list is empty or
            // all images fail, image stays null.
            try {
                image = Glide.with(App.getAppContext()).load(img.getImageUrl())
                        .asBitmap()
                        .into(widthPixels, heightPixels)
                        .get();
                imageHeight = heightPixels;

                break;
            } catch (Exception ex) {

            }
        }


        this.adSpaceId = adSpaceId;
        return this;
    }


    public void handleAdClick(Activity activity, View showView, Point downPoint, Point upPoint) {
        // Only Torch ads are forwarded here; TTFeedAd clicks go through the listener registered in
        // showAd.
        if (torchAd != null) {
            LogUtils.info("ReaderFeedNativeADBean onAdClick, TorchNativeAd,posId=" + getAdSpaceId());
            torchAd.onAdClick(activity, showView, downPoint, upPoint);
        }
    }

    public void showAd(ViewGroup showView) {
        if (torchAd != null) {
            // The first child of showView is passed as the Torch content view, so the ad layout
            // must already be inside the container.
            torchAd.resetView(showView, showView.getChildAt(0));
            torchAd.onAdShowed(showView, true);
        } else if (feedAd != null) {
            // The whole container acts as both click and creative view; the listener callbacks are
            // left empty.
            List<View> clickViews = new ArrayList<View>();
            clickViews.add(showView);
            List<View> creativeViews = new ArrayList<View>();
            creativeViews.add(showView);
            feedAd.registerViewForInteraction(showView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    // 暂时不统计
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {

                }

                @Override
                public void onAdShow(TTNativeAd ad) {

                }
            });
        }
    }

    /**
     * Clears the bitmap and SDK references but keeps the text fields; afterwards showAd and
     * handleAdClick do nothing.
     */
    public void release() {
        if (image != null) {
            image = null;
        }
        if (torchAd != null) {
            torchAd = null;
        }
        if (feedAd != null) {
            feedAd = null;
        }
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getExtText() {
        return extText;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public boolean hasTorchAd() {
        return torchAd != null;
    }
}
