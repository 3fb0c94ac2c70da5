package com.ll.fishreader.modulation.protocol.base;

import org.json.JSONObject;

/**
 * An item of a card; an item whose parseItemAttr returns false is left out.
 */
public abstract class TemplateItemBase extends TemplateBase {

    @Override
    protected boolean parseData(JSONObject json) {
        return parseItemAttr(json);
    }

    protected boolean parseItemAttr(JSONObject data) {
        return true;
    }
}
