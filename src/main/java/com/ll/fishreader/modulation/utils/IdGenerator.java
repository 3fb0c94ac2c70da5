package com.ll.fishreader.modulation.utils;

import java.util.Locale;

/**
 * The 18-digit ids of TemplateDefine and ContainerDefine: "010000", the card type, "0000", the item
 * type (0 for the card itself).
 */
public class IdGenerator {

    public static String buildAppstoreTemplateId(int cardType, int itemType) {
        return String.format(Locale.US, "010000%04d0000%04d", cardType, itemType);
    }

    public static String buildAppstoreContainerId(int cardType, int itemType) {
        return buildAppstoreTemplateId(cardType, itemType);
    }
}
