/*
 * Turns server JSON into template objects. parseCard reads an array of cards and builds each
 * card's ids from its card_type. parse then looks the template id up in TemplateDefine, creates
 * the class by reflection and passes it the JSON through that class's own parse method. parseItem
 * does the same for a card's item array, taking the card type from the parent template and the
 * item type from each entry. Every failure is logged and becomes a missing entry or an empty list
 * rather than an exception.
 */
package com.ll.fishreader.modulation.protocol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.base.TemplateCardBase;
import com.ll.fishreader.modulation.utils.IdGenerator;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFactory {

    /**
     * Parses a JSON array of cards. Entries that are not objects, have an unknown template id, or
     * whose parse fails, are left out. Malformed JSON gives an empty list, never null.
     */
    @NonNull
    public static List<TemplateBase> parseCard(@NonNull String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            List<TemplateBase> templateCardBaseList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonCard = jsonArray.optJSONObject(i);
                if (jsonCard == null) {
                    continue;
                }
                int cardType = jsonCard.optInt("card_type");
                // Cards are always built with position 0, so a card with card_type n gets the ids
                // IdGenerator makes for (n, 0). A missing card_type reads as 0 through optInt.
                int cardPosition = 0;
                String appstoreTemplateId = IdGenerator.buildAppstoreTemplateId(cardType, cardPosition);
                String appstoreContainerId = IdGenerator.buildAppstoreContainerId(cardType, cardPosition);
                TemplateBase templateCard =
                        parse(appstoreTemplateId, appstoreContainerId, null, jsonCard);
                if (templateCard != null) {
                    templateCardBaseList.add(templateCard);
                }
            }
            return templateCardBaseList;
        } catch (JSONException e) {
            LogUtils.error(e.toString());
            return Collections.emptyList();
        }
    }

    /**
     * 按模板id反射创建模板实例，并调用其parse方法解析数据
     */
    @Nullable
    private static TemplateBase parse(String appstoreTemplateId,
                                      String appstoreContainerId,
                                      @Nullable TemplateBase parentTemplate,
                                      JSONObject jsonObject) {
        // An unknown id gives a null className. Class.forName then throws, the exception is caught
        // below, and the entry is dropped.
        String className = TemplateDefine.ID_TO_CLASS_NAME.get(appstoreTemplateId);
        try {
            Class<?> clazz = Class.forName(className);
            // getConstructor finds only a public no-argument constructor; a template class without
            // one fails here and is skipped.
            Constructor<?> constructor = clazz.getConstructor();
            TemplateBase template = (TemplateBase) constructor.newInstance();

            Method method = ReflectUtils.getMethod(template, "parse", String.class, String.class, TemplateBase.class, JSONObject.class);
            // The template's parse method returns the object to use, which may be null and is then
            // skipped by the callers. An exception inside it arrives wrapped by reflection and is
            // caught like any other.
            return (TemplateBase) method.invoke(template, appstoreTemplateId, appstoreContainerId, parentTemplate, jsonObject);
        } catch (Exception e) {
            LogUtils.error(e.toString());
            return null;
        }
    }

    public static List<TemplateBase> parseItem(JSONArray jsonItemArray, TemplateBase parentTemplate) {
        if (jsonItemArray == null) {
            return Collections.emptyList();
        }

        try {
            List<TemplateBase> itemList = new ArrayList<>();
            for (int i = 0; i < jsonItemArray.length(); i++) {
                // Unlike parseCard, a non-object entry makes getJSONObject throw, and the catch
                // below then discards the whole list, including items already parsed.
                JSONObject jsonItem = jsonItemArray.getJSONObject(i);
                int itemType = jsonItem.optInt("item_type");
                // parentTemplate must be a non-null TemplateCardBase; otherwise the cast fails and
                // the catch returns an empty list.
                String appstoreTemplateId = IdGenerator.buildAppstoreTemplateId(((TemplateCardBase) parentTemplate).getCardType(), itemType);
                String appstoreContainerId = IdGenerator.buildAppstoreContainerId(((TemplateCardBase) parentTemplate).getCardType(), itemType);
                TemplateBase item = parse(appstoreTemplateId, appstoreContainerId, parentTemplate, jsonItem);
                if (item != null) {
                    itemList.add(item);
                }
            }
            return itemList;
        } catch (Exception e) {
            LogUtils.error(e.toString());
            return Collections.emptyList();
        }
    }

}
