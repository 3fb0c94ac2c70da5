/*
 * Card type built on the split-flag base whose parseCardAttr reads nothing from cardData and
 * answers false.
 */
package com.ll.fishreader.modulation.protocol.impl;

import android.support.annotation.NonNull;

import com.ll.fishreader.modulation.protocol.base.SplitTemplateCardBase;

import org.json.JSONObject;

public class TemplateCard7030 extends SplitTemplateCardBase {
    @Override
    protected boolean parseCardAttr(@NonNull JSONObject cardData) {
        return false;
    }
}
