/*
 * Index page response read by Gson: action counts, type and page as ints, plus templates and data
 * kept as raw JSON for later parsing. The parsed templates and activities are stored back through
 * the setters, and their getters return null until that is done.
 */
package com.ll.fishreader.modulation.model.bean.packages;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ll.fishreader.modulation.model.bean.activity.AbstractActivity;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;

import java.util.List;

public class ModulationIndexPackage {

    @SerializedName("action_num")
    int actionNum;

    @SerializedName("action_type")
    int actionType;

    @SerializedName("action_page")
    int actionPage;

    /**
     * Kept as a raw JsonArray so each template can be parsed into its own card type afterwards.
     */
    @SerializedName("templates")
    JsonArray templatesJson;

    @SerializedName("data")
    JsonObject dataJson;

    // 协议解析出来的
    @Expose
    private transient List<TemplateBase> templateList;

    /**
     * Also transient, so it is filled only through setActivityList.
     */
    @Expose
    private transient List<AbstractActivity> activityList;

    public int getActionNum() {
        return actionNum;
    }

    public int getActionType() {
        return actionType;
    }

    public int getActionPage() {
        return actionPage;
    }

    @Nullable
    public JsonArray getTemplatesJson() {
        return templatesJson;
    }

    public JsonObject getDataJson() {
        return dataJson;
    }

    @Nullable
    public List<TemplateBase> getTemplateList() {
        return templateList;
    }

    @Nullable
    public List<AbstractActivity> getActivityList() {
        return activityList;
    }

    public void setTemplateList(List<TemplateBase> templateList) {
        this.templateList = templateList;
    }

    public void setActivityList(List<AbstractActivity> activityList) {
        this.activityList = activityList;
    }
}
