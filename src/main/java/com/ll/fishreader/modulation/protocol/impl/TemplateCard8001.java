/*
 * Split-flag card type whose parseCardAttr skips the card data entirely and returns false, adding
 * no fields.
 */
package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.SplitTemplateCardBase;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class TemplateCard8001 extends SplitTemplateCardBase {
    @Override
    protected boolean parseCardAttr(@NotNull JSONObject cardData) {
        return false;
    }
}
