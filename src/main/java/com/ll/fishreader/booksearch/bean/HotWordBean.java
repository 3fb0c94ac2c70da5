/*
 * Gson target holding the list under the JSON key hot_words; the list stays null when the key is
 * missing.
 */
package com.ll.fishreader.booksearch.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Recommended hot search words.
 */
public class HotWordBean {
    @SerializedName("hot_words")
    private List<String> hotWords;

    public List<String> getHotWords() {
        return hotWords;
    }
}
