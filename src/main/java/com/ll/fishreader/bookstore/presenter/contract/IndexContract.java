/*
 * Presenter and view contract for pages told apart by an int index, which the presenter hands back
 * with each template list so the view can route it.
 */
package com.ll.fishreader.bookstore.presenter.contract;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

public interface IndexContract  {

    interface Presenter extends MvpContract.MvpPresenter<View>{
        /**
         * 重新加载数据
         */
        void reload(int index, String channel);

        void loadNext(int index, String channel);
    }

    interface View extends MvpContract.MvpView{

        //显示模板
        void showTemplates(int index, List<TemplateBase> templateBases);
        void appendTemplates(int index, List<TemplateBase> templateBases);
    }

}
