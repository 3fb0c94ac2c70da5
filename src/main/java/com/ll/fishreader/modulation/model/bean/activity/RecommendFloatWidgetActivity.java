/*
 * Read-only Gson model of a floating recommendation widget: background image, title, target URL
 * and whether login is needed.
 */
package com.ll.fishreader.modulation.model.bean.activity;

import com.google.gson.annotations.SerializedName;

public class RecommendFloatWidgetActivity extends AbstractActivity {
    @SerializedName("bg_img_url")
    private String bgImgUrl;
    @SerializedName("title")
    private String title;
    @SerializedName("action_url")
    private String actionUrl;
    /**
     * A real boolean here, while ActivityBean keeps its login flag as an int.
     */
    @SerializedName("need_login")
    private boolean needLogin;

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public boolean getNeedLogin() {
        return needLogin;
    }
}
