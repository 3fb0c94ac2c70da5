/*
 * Declares both sides of the activity page. The presenter reloads or pages by channel and support
 * type, and the view receives templates, appended templates and activities.
 */
package com.ll.fishreader.bookstore.presenter.contract;

import com.ll.fishreader.modulation.model.bean.activity.AbstractActivity;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

public interface ActivityContract {


    interface Presenter extends MvpContract.MvpPresenter<View>{
        /**
         * 重新加载活动数据
         */
        void reload(String channel, String supportType);

        void loadNext(String channel, String supportType);
    }

    interface View extends MvpContract.MvpView{

        //显示活动模板
        void showTemplates(List<TemplateBase> templateBases);
        //附着模板
        void appendTemplates(List<TemplateBase> templateBases);
        //显示活动
        void showActivities(List<AbstractActivity> activities);
    }

}
