/*
 * Maps each template id string to the container class that renders it and to an integer view type
 * shared by every id naming the same class. The ContainerType constants are built in declaration
 * order, and each constructor draws its view type from the outer counter and class-name map. A
 * static block then copies id to class name and id to view type into two lookup maps, which
 * ContainerFactory reads to load classes by name.
 */
package com.ll.fishreader.modulation.view;

import java.util.HashMap;
import java.util.Map;

/**
 * des: template和view container的关系
 */

public final class ContainerDefine {

    /**
     * Next unused view type; only the ContainerType constructor reads and advances it, while the
     * enum constants are being created.
     */
    private static int sTypeIndex = 0;
    /**
     * Class name to the view type already handed out, so a class listed under several ids gets one
     * view type.
     */
    private static Map<String, Integer> sTypeMap = new HashMap<>();

    /**
     * Each constant pairs an 18-character id with a fully qualified class name; inserting a new
     * class name early shifts the view types of every later class.
     */
    public enum ContainerType {
        T000000000000000000("000000000000000000", "com.ll.fishreader.modulation.view.impl.EmptyContainer"),

        T010000271100000000("010000271100000000", "com.ll.fishreader.modulation.view.impl.ContainerCard2711"),
        T010000272100000000("010000272100000000", "com.ll.fishreader.modulation.view.impl.ContainerCard2721"),

        T010000701000000000("010000701000000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7010"),
        T010000703000000000("010000703000000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7030"),
        T010000705000000000("010000705000000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7050"),
        T010000702000000000("010000702000000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7020"),
        T010000702200000000("010000702200000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7022"),
        T010000702300000000("010000702300000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7023"),
        T010000702100000000("010000702100000000", "com.ll.fishreader.modulation.view.impl.ContainerCardViewBase7021"),

        T010000712100000000("010000712100000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7121"),

        T010000706000000000("010000706000000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7060"),

        T010000721000000000("010000721000000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7210"),

        T010000702700000000("010000702700000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7027"),
        T010000702800000000("010000702800000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7028"),
        T010000702900000000("010000702900000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7029"),
        T010000707000000000("010000707000000000", "com.ll.fishreader.modulation.view.impl.ContainerCard7070"),
        T010000800000000000("010000800000000000", "com.ll.fishreader.modulation.view.impl.ContainerCard8000"),
        T010000800100000000("010000800100000000", "com.ll.fishreader.modulation.view.impl.ContainerCard8001"),


        T010000271100002710("010000271100002710", "com.ll.fishreader.modulation.view.impl.ContainerItem271000"),

        T010000272100002720("010000272100002720", "com.ll.fishreader.modulation.view.impl.ContainerItem272000"),

        /**
         * Three ids map to ContainerItem710000: after the 19 card classes take 0 to 18 and two
         * item classes take 19 and 20, it gets 21, and the next two entries reuse it.
         */
        T010000701000007100("010000701000007100", "com.ll.fishreader.modulation.view.impl.ContainerItem710000"),
        T010000703000007100("010000703000007100", "com.ll.fishreader.modulation.view.impl.ContainerItem710000"),
        T010000702000007100("010000702000007100", "com.ll.fishreader.modulation.view.impl.ContainerItem710000"),

        T010000702000007101("010000702000007101", "com.ll.fishreader.modulation.view.impl.ContainerItem710100"),
        T010000702200007101("010000702200007101", "com.ll.fishreader.modulation.view.impl.ContainerItem710100"),
        T010000702300007101("010000702300007101", "com.ll.fishreader.modulation.view.impl.ContainerItem710100"),

        T010000702100007100("010000702100007100", "com.ll.fishreader.modulation.view.impl.ContainerItemViewBase710200"),

        T010000712100002730("010000712100002730", "com.ll.fishreader.modulation.view.impl.ContainerItem273000"),

        T010000706000002205("010000706000002205", "com.ll.fishreader.modulation.view.impl.ContainerItem220500"),

        T010000721000007103("010000721000007103", "com.ll.fishreader.modulation.view.impl.ContainerItem710300"),

        T010000702700007104("010000702700007104", "com.ll.fishreader.modulation.view.impl.ContainerItem710400"),
        T010000702800007105("010000702800007105", "com.ll.fishreader.modulation.view.impl.ContainerItem710500"),
        T010000702900007106("010000702900007106", "com.ll.fishreader.modulation.view.impl.ContainerItem710600"),
        T010000707000007107("010000707000007107", "com.ll.fishreader.modulation.view.impl.ContainerItem710700"),
        T010000800000008011("010000800000008011", "com.ll.fishreader.modulation.view.impl.ContainerItem801100"),
        T010000800100007108("010000800100007108", "com.ll.fishreader.modulation.view.impl.ContainerItem710800"),
        /**
         * Repeats ContainerItem273000 from the earlier T010000712100002730 entry, so both ids
         * share view type 24.
         */
        T010000800100002730("010000800100002730", "com.ll.fishreader.modulation.view.impl.ContainerItem273000"),;
        /**
         * Id to class name; the 38 ids are all distinct, so it holds 38 entries, and
         * ContainerFactory sizes its cache from that count.
         */
        public static final Map<String, String> TYPE_2_CLASS_NAME = new HashMap<>();
        /**
         * Id to view type; the 38 ids share 33 distinct values, 0 through 32.
         */
        public static final Map<String, Integer> TYPE_2_VIEW_TYPE = new HashMap<>();


        static {
            // Runs after every constant's constructor, since enum constants are initialized before
            // the enum's other statics, so each index is already set here.
            for (ContainerType type : ContainerType.values()) {
                TYPE_2_CLASS_NAME.put(type.id, type.className);
            }

            for (ContainerType type : ContainerType.values()) {
                TYPE_2_VIEW_TYPE.put(type.id, type.index);
            }
        }


        public final String id;
        public final String className;
        /**
         * Equal for ids that share a class; otherwise assigned in order of first appearance, with
         * EmptyContainer getting 0.
         */
        public final int index;

        ContainerType(String id, String className) {
            // Touching the outer statics here initializes ContainerDefine first, so the counter
            // starts at 0 and the map exists before the first constant is built.
            Integer existingIndex = sTypeMap.get(className);
            if (existingIndex == null) {
                this.index = sTypeIndex;
                sTypeMap.put(className, sTypeIndex);
                sTypeIndex++;
            } else {
                this.index = existingIndex;
            }
            this.id = id;
            this.className = className;
        }
    }

}
