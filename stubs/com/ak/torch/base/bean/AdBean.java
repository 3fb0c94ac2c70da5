// Stands in for the Torch ad SDK's ad bean: one loaded ad's ids, content and report data.
package com.ak.torch.base.bean;

import org.json.JSONObject;

public class AdBean {
    private String uniqueId;
    private final String requestId;
    private final String spaceId;
    private final String slotId;
    private final int platformId;
    private int index;
    private AdExtra extra;
    private Object requestData;
    private JSONObject content = new JSONObject();
    private String url;

    private AdBean(AdRequest request) {
        requestId = request.getRequestId();
        spaceId = request.getSpaceId();
        slotId = request.getSlotId();
        platformId = request.getPlatformId();
    }

    public static AdBean fromRequest(AdRequest request) {
        return new AdBean(request);
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setExtra(AdExtra extra) {
        this.extra = extra;
    }

    public void setRequestData(Object requestData) {
        this.requestData = requestData;
    }

    public String getSlotId() {
        return slotId;
    }

    /** The ad's material: title, desc, btntext, ext_text, contentimg with its w and h. */
    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    /** Where the ad leads (and the key of its app download). */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "ad " + uniqueId + " (request " + requestId + ", space " + spaceId + ", platform " + platformId
                + ", slot " + slotId + ", index " + index + (extra == null ? "" : ", extra") + ", data " + requestData + ")";
    }
}
