/*
 * Gson puts the "data" object into a PersonalWelfareBean; getData returns it, or null when the
 * answer lacks that key.
 */
package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.PersonalWelfareBean;

/**
 * Envelope of the personal welfare info.
 */
public class PersonalWelfareResponse {
    @SerializedName("data")
    private PersonalWelfareBean data;

    public PersonalWelfareBean getData() {
        return data;
    }
}
