package com.ll.fishreader.bookstore.presenter.contract;

import com.ll.fishreader.bookstore.model.bean.BookTitleBean;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.RecommendFloatWidgetActivity;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

/**
 * 书城的MVP契约
 */

public interface BookStoreContract {

    //与presenter 沟通的方法
    interface Presenter extends MvpContract.MvpPresenter<View> {
        //刷新书库分类
        void refreshBookMenu();
    }

    // 与activity（view）通信的方法。
    interface View extends MvpContract.MvpView{
        //展示分类
        void showBookMenu(List<BookTitleBean> bookMenu);
        //显示空视图
        void showEmpty();
        //显示新手福利
        void showNewUserGift(NewUserReadGiftActivity activity);
        //显示浮窗
        void showFloatWidget(RecommendFloatWidgetActivity activity);
    }


}
