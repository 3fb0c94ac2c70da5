// Stands in for the Torch ad SDK's platform requester: it answers, on the main looper, one plain ad built from the request;
// the CSJ platform's ad comes from the CSJ SDK through the aggregator's CSJ plug-in (com.ak.torch.plcsjsdk).
package com.ak.torch.core.request;

import android.app.Activity;
import android.text.TextUtils;

import com.ak.base.app.AppHelper;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.bean.AdBean;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.strategy.StrategyConfig;
import com.ak.torch.core.adapter.AdAdapter;
import com.ak.torch.core.adapter.ExpressAdAdapter;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.util.AdUtil;
import com.ak.torch.base.config.PlatformConfig;
import com.ak.torch.plcsjsdk.CSJConfig;
import com.ak.torch.plcsjsdk.adapter.act.CSJExpressActAdapter;
import com.ak.torch.plcsjsdk.adapter.act.CSJNativeAdapterImpl;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.PlaceholderAd;

public class AdRequester {
    public static final int ERROR_NO_SPACE_ID = 11010001;
    private static final String CSJ_APP_ID = "CSJ_APP_ID";

    @SuppressWarnings("unchecked")
    public void request(final StrategyConfig.AdSpace space, AdRequest adRequest, final AdRequestCallback callback, final Activity activity, TorchVideoOption option) {
        final AdRequest request = adRequest.forSpace(space);
        AppHelper.post(new Runnable() {
            @Override
            public void run() {
                if (space.platformType == PlatformConfig.PLATFORM_CSJ) {
                    requestCsj(space, request, callback, activity);
                    return;
                }
                String slotId = request.getSlotId();
                if (TextUtils.isEmpty(slotId)) {
                    callback.onRequestFailed(space, request, ERROR_NO_SPACE_ID, "empty space id");
                    return;
                }
                AdBean bean = AdBean.fromRequest(request);
                bean.setUniqueId(AdUtil.buildUniqueId(slotId, String.valueOf(TimeUtils.now()), 0));
                bean.setRequestData(request.getRequestData());
                bean.setUrl(PlaceholderAd.imageUrl(AppHelper.getContext(), slotId));
                bean.setContent(content("Torch ad " + slotId, "Placeholder ad of space " + slotId, "Open", "Torch", bean.getUrl()));
                Object ad = request.getAdType() == AdRequest.TYPE_EXPRESS
                        ? new ExpressAdAdapter(request, bean, activity)
                        : new AdAdapter(space, bean, 0);
                callback.onRequestSuccess(space, ad, space.cpm);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void requestCsj(final StrategyConfig.AdSpace space, final AdRequest request, final AdRequestCallback callback, final Activity activity) {
        CSJConfig.initSDK(CSJ_APP_ID);
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(AppHelper.getContext());
        AdSlot slot = new AdSlot.Builder().setCodeId(request.getSlotId()).setAdCount(1)
                .setImageAcceptedSize(PlaceholderAd.IMAGE_WIDTH, PlaceholderAd.IMAGE_HEIGHT).build();
        if (request.getAdType() == AdRequest.TYPE_EXPRESS) {
            adNative.loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    callback.onRequestSuccess(space, new CSJExpressActAdapter(request, ads.get(0), new WeakReference<>(activity)), space.cpm);
                }

                @Override
                public void onError(int code, String message) {
                    callback.onRequestFailed(space, request, code, message);
                }
            });
        } else {
            adNative.loadFeedAd(slot, new TTAdNative.FeedAdListener() {
                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    TTFeedAd feedAd = ads.get(0);
                    AdBean bean = AdBean.fromRequest(request);
                    bean.setUrl(feedAd.getImageList().get(0).getImageUrl());
                    bean.setContent(content(feedAd.getTitle(), feedAd.getDescription(), feedAd.getButtonText(), feedAd.getSource(), bean.getUrl()));
                    callback.onRequestSuccess(space, new CSJNativeAdapterImpl(space, bean, 0, feedAd), space.cpm);
                }

                @Override
                public void onError(int code, String message) {
                    callback.onRequestFailed(space, request, code, message);
                }
            });
        }
    }

    private static JSONObject content(String title, String desc, String buttonText, String extText, String imageUrl) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("title", title);
        content.put("desc", desc);
        content.put("btntext", buttonText);
        content.put("ext_text", extText);
        content.put("contentimg", imageUrl);
        content.put("w", PlaceholderAd.IMAGE_WIDTH);
        content.put("h", PlaceholderAd.IMAGE_HEIGHT);
        return new JSONObject(content);
    }
}
