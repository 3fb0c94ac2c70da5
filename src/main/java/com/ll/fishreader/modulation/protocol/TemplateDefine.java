/*
 * Maps each template id string to the fully qualified class that renders it, so TemplateFactory
 * can look up a class by id and create it by reflection. The enum is the single list of pairs, and
 * the static block copies every constant into a HashMap when the class is first loaded. Card ids
 * end in a run of zeros. Item ids reuse the leading digits of a card id and add their own tail, so
 * several item ids can share one card's prefix.
 */
package com.ll.fishreader.modulation.protocol;

import java.util.HashMap;
import java.util.Map;

public final class TemplateDefine {
    /**
     * Filled once in the static block. An id not listed in the enum looks up as null, which
     * TemplateFactory turns into a failed parse.
     */
    public static final Map<String, String> ID_TO_CLASS_NAME;
    static {
        ID_TO_CLASS_NAME = new HashMap<>();
        for (TemplateType type : TemplateType.values()) {
            // If two constants shared an id, put would keep the class of the later one; the ids
            // listed here are all distinct.
            ID_TO_CLASS_NAME.put(type.id, type.className);
        }
    }

    /**
     * Each constant's name is T followed by its id, but lookups go through the id field, never the
     * constant name.
     */
    public enum TemplateType {
        T010000271100000000("010000271100000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard2711"),
        T010000272100000000("010000272100000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard2721"),
        T010000701000000000("010000701000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7010"),
        T010000702000000000("010000702000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7020"),
        T010000703000000000("010000703000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7030"),
        /**
         * No item entry below starts with this card's leading digits.
         */
        T010000705000000000("010000705000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7050"),
        T010000702200000000("010000702200000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7022"),
        T010000702300000000("010000702300000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7023"),
        T010000702100000000("010000702100000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7021"),
        T010000712100000000("010000712100000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7121"),
        T010000706000000000("010000706000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7060"),
        T010000721000000000("010000721000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7210"),
        T010000702700000000("010000702700000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7027"),
        T010000702800000000("010000702800000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7028"),
        T010000702900000000("010000702900000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7029"),
        T010000707000000000("010000707000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7070"),
        T010000800000000000("010000800000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard8000"),
        T010000800100000000("010000800100000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard8001"),

        /**
         * Item entries: several ids point to the same class. For example, the items under the
         * 7010, 7020, 7030 and 7021 cards all map to TemplateItem710000, so one item class is
         * instantiated for each of those cards.
         */
        T010000271100002710("010000271100002710", "com.ll.fishreader.modulation.protocol.impl.TemplateItem271000"),
        T010000272100002720("010000272100002720", "com.ll.fishreader.modulation.protocol.impl.TemplateItem272000"),
        T010000701000007100("010000701000007100", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710000"),
        T010000702000007100("010000702000007100", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710000"),
        T010000702000007101("010000702000007101", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710100"),
        T010000703000007100("010000703000007100", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710000"),
        T010000702200007101("010000702200007101", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710100"),
        T010000702300007101("010000702300007101", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710100"),
        T010000702100007100("010000702100007100", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710000"),
        T010000712100002730("010000712100002730", "com.ll.fishreader.modulation.protocol.impl.TemplateItem273000"),
        T010000706000002205("010000706000002205", "com.ll.fishreader.modulation.protocol.impl.TemplateItem220500"),
        T010000721000007103("010000721000007103", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710300"),
        T010000702700007104("010000702700007104", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710400"),
        T010000702800007105("010000702800007105", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710500"),
        T010000702900007106("010000702900007106", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710600"),
        T010000707000007107("010000707000007107", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710700"),
        T010000800000008011("010000800000008011", "com.ll.fishreader.modulation.protocol.impl.TemplateItem801100"),
        T010000800100007108("010000800100007108", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710800"),
        T010000800100002730("010000800100002730", "com.ll.fishreader.modulation.protocol.impl.TemplateItem273000"),
        /**
         * The lone semicolon ends the constant list, so each entry keeps a trailing comma and new
         * pairs can be added without editing the line above.
         */
        ;

        public final String id;
        public final String className;

        /**
         * Class names are plain strings, so a renamed or moved class is only noticed at runtime,
         * when Class.forName fails in TemplateFactory.
         */
        TemplateType(String id, String className) {
            this.id = id;
            this.className = className;
        }
    }
}
