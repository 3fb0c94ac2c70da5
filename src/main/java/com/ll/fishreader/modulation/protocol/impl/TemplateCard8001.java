package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.SplitTemplateCardBase;

import org.b.a.d;
import org.json.JSONObject;

public class TemplateCard8001 extends SplitTemplateCardBase {
    @Override
    protected boolean parseCardAttr(@d JSONObject cardData) {
        return false;
    }
}
