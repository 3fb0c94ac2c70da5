/*
 * Presenter and view contract for a template page that shows a first list of templates and appends
 * later pages, both requested by channel and support type.
 */
package com.ll.fishreader.bookstore.presenter.contract;

import android.support.annotation.Nullable;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

/**
 * 模板页的presenter 与view 的通信类
 */

public interface TemplateContract{

    interface Presenter extends MvpContract.MvpPresenter<View>{
        /**
         * 重新加载数据
         */
        void reload(String channel, String supportType);

        void loadNext(String channel, String supportType);
    }

    interface View extends MvpContract.MvpView{

        //显示模板
        void showTemplates(@Nullable List<TemplateBase> templateBases);
        void appendTemplates(List<TemplateBase> templateBases);
    }

}
