/*
 * Reads an item's title, brief, action URL, left and right colours and thumbnail strings from JSON
 * into fields that the getters return once parseItemAttr has run.
 */
package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.TemplateItemBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateItem801100 extends TemplateItemBase {

    private String title;
    private String des;
    private String actUrl;
    /**
     * Filled by parseItemAttr and never cleared, so parsing twice appends a second set; getImgs
     * returns this same list.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    private String leftColor;
    private String rightColor;

    @Override
    protected boolean parseItemAttr(JSONObject data) {
        // Missing keys give empty strings here, not null.
        title = data.optString("title");
        des = data.optString("brief");
        actUrl = data.optString("act_url");
        leftColor = data.optString("left_color");
        rightColor = data.optString("right_color");
        JSONArray thumbs = data.optJSONArray("thumbs");
        if (thumbs != null && thumbs.length() > 0) {
            for (int i = 0; i < thumbs.length(); i++) {
                // Elements keep their string form, so thumbs ["a.jpg", 3] adds "a.jpg" then "3".
                imgs.add(thumbs.opt(i).toString());
            }
        }
        return true;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getActUrl() {
        return actUrl;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public String getLeftColor() {
        return leftColor;
    }

    public String getRightColor() {
        return rightColor;
    }


}
