package com.ll.fishreader.modulation.protocol.impl;

import com.ll.fishreader.modulation.protocol.base.TemplateCardBase;

import org.b.a.d;
import org.json.JSONObject;

public class TemplateCard7121 extends TemplateCardBase {

    @Override
    protected boolean parseCardAttr(@d JSONObject data) {
        return false;
    }
}
