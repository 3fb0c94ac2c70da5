// Stands in for the Torch ad SDK's ad request: one load for a space, and its per-platform copies.
package com.ak.torch.base.bean;

import android.text.TextUtils;

import com.ak.torch.base.config.PlatformConfig;
import com.ak.torch.base.strategy.StrategyConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AdRequest {
    public static final int TYPE_NATIVE = 1;
    /** Semi-native ads: templates the platform renders (TorchExpressAd). */
    public static final int TYPE_EXPRESS = 9;

    private final String spaceId;
    private final int adType;
    private final int adNum;
    private final String requestId;
    private long startTime;
    private Object strategyData;
    /** Set on a platform's copy only (see forSpace). */
    private StrategyConfig.AdSpace adSpace;

    public AdRequest(String spaceId, int adType, int adNum) {
        this(spaceId, adType, adNum, UUID.randomUUID().toString());
    }

    private AdRequest(String spaceId, int adType, int adNum, String requestId) {
        this.spaceId = spaceId;
        this.adType = adType;
        this.adNum = adNum;
        this.requestId = requestId;
    }

    /** The copy of this request that goes to the platform of one strategy space. */
    public AdRequest forSpace(StrategyConfig.AdSpace space) {
        AdRequest request = new AdRequest(spaceId, adType, adNum, requestId);
        request.startTime = startTime;
        request.strategyData = strategyData;
        request.adSpace = space;
        return request;
    }

    /** The request that goes to the SDK's own platform when the strategy has no usable space. */
    public AdRequest getMaxRequest() {
        return forSpace(null);
    }

    public String getSpaceId() {
        return spaceId;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdNum() {
        return adNum;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStrategyData(Object strategyData) {
        this.strategyData = strategyData;
    }

    public StrategyConfig.AdSpace getAdSpace() {
        return adSpace;
    }

    public int getPlatformId() {
        return adSpace == null ? PlatformConfig.PLATFORM_MAX : adSpace.platformType;
    }

    /** The platform's own id of the space: the strategy's unit id, else the space id. */
    public String getSlotId() {
        if (adSpace == null) {
            return spaceId;
        }
        return TextUtils.isEmpty(adSpace.unitId) ? adSpace.spaceId : adSpace.unitId;
    }

    /** What the platform is asked for, kept with the ad for its reports. */
    public Map<String, Object> getRequestData() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("request_id", requestId);
        data.put("space_id", spaceId);
        data.put("platform", getPlatformId());
        data.put("slot_id", getSlotId());
        data.put("ad_num", adNum);
        data.put("strategy", strategyData);
        return data;
    }
}
