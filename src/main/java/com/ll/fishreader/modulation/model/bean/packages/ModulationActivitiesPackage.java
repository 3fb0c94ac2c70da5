/*
 * Gson wrapper whose "data" array is read into a list of ActivityBean, or null when the key is
 * missing.
 */
package com.ll.fishreader.modulation.model.bean.packages;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.modulation.model.bean.activity.ActivityBean;

import java.util.List;

public class ModulationActivitiesPackage {

    @SerializedName("data")
    List<ActivityBean> data;

    public List<ActivityBean> getData() {
        return data;
    }
}
