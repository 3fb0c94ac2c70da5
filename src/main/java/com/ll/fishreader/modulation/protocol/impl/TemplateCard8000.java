/*
 * Card type with no fields of its own; parseCardAttr leaves the card data unread and returns
 * false.
 */
package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.TemplateCardBase;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class TemplateCard8000 extends TemplateCardBase {
    @Override
    protected boolean parseCardAttr(@NotNull JSONObject cardData) {
        return false;
    }
}
