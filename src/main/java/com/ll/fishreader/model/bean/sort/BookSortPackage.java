package com.ll.fishreader.model.bean.sort;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.BookSortBean;

import java.util.List;

/**
 * The book categories for male and female readers; the lists are null when their keys are missing.
 */
public class BookSortPackage {
    @SerializedName("male")
    private List<BookSortBean> male;
    @SerializedName("female")
    private List<BookSortBean> female;

    public List<BookSortBean> getMale() {
        return male;
    }

    public List<BookSortBean> getFemale() {
        return female;
    }
}
