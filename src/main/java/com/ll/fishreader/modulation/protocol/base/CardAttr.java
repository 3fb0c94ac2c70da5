package com.ll.fishreader.modulation.protocol.base;

import org.json.JSONObject;

/**
 * A card's header: title, brief and the id (mid) of its "see more" list. A new CardAttr has none,
 * so a card split off another shows no header.
 */
public class CardAttr {
    private String title;
    private String brief;
    private String mid;

    public CardAttr() {
    }

    public CardAttr(JSONObject json) {
        title = json.optString("title");
        brief = json.optString("brief");
        mid = json.optString("mid");
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getMid() {
        return mid;
    }
}
