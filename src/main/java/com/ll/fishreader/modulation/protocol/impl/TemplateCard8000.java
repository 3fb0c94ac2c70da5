package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.TemplateCardBase;

import org.b.a.d;
import org.json.JSONObject;

public class TemplateCard8000 extends TemplateCardBase {
    @Override
    protected boolean parseCardAttr(@d JSONObject cardData) {
        return false;
    }
}
