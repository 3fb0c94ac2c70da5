/*
 * Presents the book store page. On attach it subscribes to cloud-control events from the EventBus
 * and fetches the book menu from ModulationRepository, and refreshBookMenu repeats that fetch on
 * request. A menu result goes to showBookMenu, while a null menu or any fetch error shows the
 * empty view. Cloud events are matched by event id, and their parameter object is passed to
 * showFloatWidget or showNewUserGift. All handlers run on the main thread.
 */
package com.ll.fishreader.bookstore.presenter;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.bookstore.fragments.BookStoreFragment;
import com.ll.fishreader.bookstore.model.bean.BookTitleBean;
import com.ll.fishreader.bookstore.presenter.contract.BookStoreContract;
import com.ll.fishreader.modulation.cloudactivity.event.CommonCloudActivityEvent;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.RecommendFloatWidgetActivity;
import com.ll.fishreader.modulation.model.remote.ModulationRepository;
import com.ll.fishreader.ui.base.BasePresenter;
import com.ll.fishreader.ui.base.MvpContract;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 书城presenter的实现
 */

public class BookStorePresenter extends BasePresenter implements BookStoreContract.Presenter, BookStoreFragment.PageCallback{

    /**
     * Both attachView overloads cast the view to BookStoreContract.View, so attaching any other
     * view type throws ClassCastException.
     */
    @Override
    public void attachView(Object view) {
        subscribeToEvents((BookStoreContract.View) view);
    }

    @Override
    public void attachView(MvpContract.MvpView view) {
        subscribeToEvents((BookStoreContract.View) view);
    }

    //订阅事件
    public void subscribeToEvents(BookStoreContract.View view) {
        // Stores the view first, since the handlers of both subscriptions below call into mView.
        super.attachView(view);

        //云控事件监听
        Disposable cloudEvent = EventBus.getInstance()
                .ofType(CommonCloudActivityEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onCloudEvent(event), BookStorePresenter::ignoreError);

        //获取书籍库分类信息
        Disposable bookMenu = ModulationRepository.getInstance()
                .getBookMenue()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> showBookMenu(v), this::onBookMenuError);

        addDisposable(bookMenu);
        addDisposable(cloudEvent);
    }

    private void onCloudEvent(CommonCloudActivityEvent event) throws Exception {
        handleCloudEvent(event);
    }

    //显示分类
    private void showBookMenu(List<BookTitleBean> bookMenu) throws Exception {
        // Only null counts as empty here; a non-null empty list is still passed to showBookMenu.
        if(bookMenu != null){
            ((BookStoreContract.View) mView).showBookMenu(bookMenu);
        }else{
            ((BookStoreContract.View) mView).showEmpty();
        }
    }
    //显示出错
    private void onBookMenuError(Throwable error) throws Exception {
        ((BookStoreContract.View) mView).showEmpty();
    }

    //处理云控事件
    private void handleCloudEvent(CommonCloudActivityEvent event){
        // The two ids are checked independently, but an event id can equal only one of them, so at
        // most one branch runs. For each id, objParams must be of the matching activity type or
        // the cast throws ClassCastException; a null objParams is ignored.
        if ("show_bookstore_float_widget".equals(event.getEventId())
                && event.getObjParams() != null) {
            ((BookStoreContract.View) mView).showFloatWidget((RecommendFloatWidgetActivity) event.getObjParams());
        }
        if ("show_new_user_read_gift".equals(event.getEventId())
                && event.getObjParams() != null){
            ((BookStoreContract.View) mView).showNewUserGift((NewUserReadGiftActivity) event.getObjParams());
        }
    }


    //刷新数据（刷新分类）
    @Override
    public void refreshBookMenu() {
        Disposable refresh = ModulationRepository.getInstance()
                .getBookMenue()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> showRefreshedBookMenu(v), this::onRefreshError);
        addDisposable(refresh);
    }
    /**
     * 展示刷新分类
     */
    private void showRefreshedBookMenu(List<BookTitleBean> bookMenu) throws Exception{
        // Handles refresh results the same way as showBookMenu: null shows the empty view,
        // anything else is shown as the menu.
        if(bookMenu != null){
            ((BookStoreContract.View) mView).showBookMenu(bookMenu);
        }else {
            ((BookStoreContract.View) mView).showEmpty();
        }
    }
    //刷新书库分类出错
    private void onRefreshError(Throwable e) throws Exception {
        ((BookStoreContract.View) mView).showEmpty();
    }

    /**
     * Errors on the cloud-event stream are dropped, giving that subscription an error handler that
     * does nothing.
     */
    private static void ignoreError(Throwable throwable) throws Exception {

    }

    @Override
    public void onPageShow() {

    }

    @Override
    public void onPageHide() {

    }
}
