// Stands in for the Torch ad SDK's platform requester: it answers, on the main looper, one plain ad built from the request.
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

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.PlaceholderAd;

public class AdRequester {
    public static final int ERROR_NO_SPACE_ID = 11010001;

    @SuppressWarnings("unchecked")
    public void request(final StrategyConfig.AdSpace space, AdRequest adRequest, final AdRequestCallback callback, final Activity activity, TorchVideoOption option) {
        final AdRequest request = adRequest.forSpace(space);
        AppHelper.post(new Runnable() {
            @Override
            public void run() {
                String slotId = request.getSlotId();
                if (TextUtils.isEmpty(slotId)) {
                    callback.onRequestFailed(space, request, ERROR_NO_SPACE_ID, "empty space id");
                    return;
                }
                AdBean bean = AdBean.fromRequest(request);
                bean.setUniqueId(AdUtil.buildUniqueId(slotId, String.valueOf(TimeUtils.now()), 0));
                bean.setRequestData(request.getRequestData());
                bean.setUrl(PlaceholderAd.imageUrl(AppHelper.getContext(), slotId));
                bean.setContent(content(slotId, bean.getUrl()));
                Object ad = request.getAdType() == AdRequest.TYPE_EXPRESS
                        ? new ExpressAdAdapter(request, bean, activity)
                        : new AdAdapter(space, bean, 0);
                callback.onRequestSuccess(space, ad, space.cpm);
            }
        });
    }

    private static JSONObject content(String slotId, String imageUrl) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("title", "Torch ad " + slotId);
        content.put("desc", "Placeholder ad of space " + slotId);
        content.put("btntext", "Open");
        content.put("ext_text", "Torch");
        content.put("contentimg", imageUrl);
        content.put("w", PlaceholderAd.IMAGE_WIDTH);
        content.put("h", PlaceholderAd.IMAGE_HEIGHT);
        return new JSONObject(content);
    }
}
