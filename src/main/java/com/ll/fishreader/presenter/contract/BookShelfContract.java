package com.ll.fishreader.presenter.contract;

import android.content.Context;

import com.ll.fishreader.bookshelf.model.bean.BookShelfCoinInfo;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

/**
 * The shelf page and its presenter. The presenter speaks to I_View; a View is an I_View whose
 * calls land on the View's own methods. The presenter is an I_Presenter, which is a Presenter.
 */
public interface BookShelfContract {

    interface I_View extends MvpContract.MvpView {
        void finishCoinInfo(BookShelfCoinInfo coinInfo);

        void finishCollBooks(List<CollBookBean> books);

        /** Ends the refresh and shows the shelf again. */
        void refreshShelf();

        void finishModulation(List<TemplateBase> templates);

        /** Ends the refresh with the message as its tip. */
        void showMessage(String message);
    }

    interface View extends I_View {
        void showBooks(List<CollBookBean> books);

        void onRefreshComplete();

        void showTip(String tip);

        void showCoinInfo(BookShelfCoinInfo coinInfo);

        void showToast(String message);

        void showTemplates(List<TemplateBase> templates);

        @Override
        default void finishCoinInfo(BookShelfCoinInfo coinInfo) {
            showCoinInfo(coinInfo);
        }

        @Override
        default void finishCollBooks(List<CollBookBean> books) {
            showBooks(books);
        }

        @Override
        default void refreshShelf() {
            onRefreshComplete();
        }

        @Override
        default void finishModulation(List<TemplateBase> templates) {
            showTemplates(templates);
        }

        @Override
        default void showMessage(String message) {
            showTip(message);
        }
    }

    interface Presenter extends MvpContract.MvpPresenter<I_View> {
        void loadBooks(Context context);

        void loadBookDetails();

        void syncProgress();

        void syncRemoteShelf();

        void requestRecommend();

        void loadCollBooks();

        void loadModulation();
    }

    interface I_Presenter extends Presenter {
    }
}
