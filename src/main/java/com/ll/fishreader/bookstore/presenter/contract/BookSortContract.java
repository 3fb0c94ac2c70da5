/*
 * Defines how the book sort screen asks for listings and how results come back. A paged response
 * goes to showSortPage, and a filtered list goes to showSortList.
 */
package com.ll.fishreader.bookstore.presenter.contract;

import android.support.annotation.Nullable;

import com.ll.fishreader.bookstore.model.bean.BookSortPageBean;
import com.ll.fishreader.model.bean.BookListItem;
import com.ll.fishreader.model.flag.BookSortListType;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

/**
 * 获取分类的全部信息
 */

public interface BookSortContract {
    interface Presenter extends MvpContract.MvpPresenter<View>{
        //加载图书分类的列表
        void loadSortList(BookSortListType type, String tag, int start, int limit);
        //加载图书分类列表的分页信息
        void loadFilteredSortList(BookSortListType type, String tag, @Nullable String wordCount, @Nullable Integer start, @Nullable Integer limit, int sortType, int gender);
    }

    /**
     * showSortList can receive null, which BookSortPresenter sends when the filtered load fails.
     */
    interface View extends MvpContract.MvpView {
        /**
         * 展示查询得到的结果
         */
        void showSortPage(BookSortPageBean bookSortPageBean);

        /**
         * 展示筛选完成后的结果
         */
        void showSortList(List<BookListItem> bookSortBeanList);
    }
}
