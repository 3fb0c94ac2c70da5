/*
 * Gson wrapper for a "show more" response: the "data" object holds a title, a brief text and a
 * list of book details. Any part missing from the JSON comes back as null.
 */
package com.ll.fishreader.modulation.model.bean.packages;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.BookDetailBean;

import java.util.List;

public class ModulationDisplayMorePackage {

    @SerializedName("data")
    ModulationDisplayMorePackageData data;

    public ModulationDisplayMorePackageData getData() {
        return data;
    }

    /**
     * {@link ModulationDisplayMorePackage#data}中的属性。
     */
    public class ModulationDisplayMorePackageData {
        @SerializedName("title")
        private String title;

        @SerializedName("brief")
        private String brief;

        /**
         * Books are read from the JSON "list" key.
         */
        @SerializedName("list")
        List<BookDetailBean> bookDetailBeanList;

        public String getTitle() {
            return title;
        }

        public String getBrief() {
            return brief;
        }

        public List<BookDetailBean> getBookDetailBeanList() {
            return bookDetailBeanList;
        }
    }
}
