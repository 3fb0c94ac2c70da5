/*
 * Book item type that parses exactly as BookTemplateItemBase does, because its override hands
 * straight to the superclass.
 */
package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.BookTemplateItemBase;

import org.json.JSONObject;

public class TemplateItem710800 extends BookTemplateItemBase {

    @Override
    protected boolean parseItemAttr(JSONObject data) {
        return super.parseItemAttr(data);
    }
}
