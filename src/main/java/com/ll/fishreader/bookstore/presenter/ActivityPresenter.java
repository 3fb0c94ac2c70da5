/*
 * Drives the activity page by loading an index package through ModulationDataLoader on the IO
 * scheduler and pushing its templates and activities to the view on the main thread. Either
 * attachView overload goes through subscribeToEvents, which stores the view and starts listening
 * for login events on the EventBus. The channel key and value given to the constructor are used
 * only to repeat the load after a login. reload and loadNext otherwise take their arguments from
 * the caller. Every subscription is handed to addDisposable.
 */
package com.ll.fishreader.bookstore.presenter;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.bookstore.presenter.contract.ActivityContract;
import com.ll.fishreader.login.event.LoginEvent;
import com.ll.fishreader.modulation.ModulationDataLoader;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.ui.base.BasePresenter;
import com.ll.fishreader.ui.base.MvpContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 活动页的持有者
 */

public class ActivityPresenter extends BasePresenter implements ActivityContract.Presenter {

    /**
     * Created once in the constructor and shared by reload and loadNext.
     */
    private ModulationDataLoader dataLoader;
    /**
     * Only assigned in the constructor, and read only by reloadOnLogin.
     */
    private String indexKey;
    private String indexValue;

    /**
     * Both overloads cast to ActivityContract.View, so any other view type throws
     * ClassCastException.
     */
    @Override
    public void attachView(Object view) {
        subscribeToEvents((ActivityContract.View) view);
    }

    @Override
    public void attachView(MvpContract.MvpView view) {
        subscribeToEvents((ActivityContract.View) view);
    }

    //构造方法
    public ActivityPresenter(String indexKey, String indexValue){
        dataLoader = new ModulationDataLoader();
        this.indexKey = indexKey;
        this.indexValue = indexValue;
    }
    /**
     * 订阅事件
     */
    public void subscribeToEvents(ActivityContract.View view) {
        // The base attach runs first so that mView is set before any login event or load result
        // can reach the handlers that cast and call it.
        super.attachView(view);

        //登录状态改变（订阅登录事件）
        Disposable disposable = EventBus.getInstance()
                .ofType(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> reloadOnLogin(v), ActivityPresenter::ignoreError);
        addDisposable(disposable);
    }
    //在用户登录之后，重新加载
    private void reloadOnLogin(LoginEvent event) throws Exception {
        // Only events with isLoggedIn true start a reload; any other login event changes nothing.
        if (event.isLoggedIn()) {
            reload(indexKey, indexValue);
        }
    }

    //加载活动
    @Override
    public void reload(String channel, String supportType) {
        Disposable disposable = dataLoader.reloadIndexPackage(channel, supportType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onReloaded(v), this::onReloadError);
        addDisposable(disposable);
    }
    //加载活动结束
    private void onReloaded(ModulationIndexPackage modulationIndexPackage) throws Exception {
        ((ActivityContract.View) mView).showTemplates(modulationIndexPackage.getTemplateList());
        ((ActivityContract.View) mView).showActivities(modulationIndexPackage.getActivityList());
    }
    //出错
    private void onReloadError(Throwable e) throws Exception {
        ((ActivityContract.View) mView).showError();
    }


    @Override
    public void loadNext(String channel, String supportType) {
        Disposable dis = dataLoader.nextIndexPackage(channel, supportType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNextLoaded, this::onNextError);
        addDisposable(dis);
    }

    /**
     * Later packages only append templates; their activity lists are not passed to the view.
     */
    private void onNextLoaded(ModulationIndexPackage modulationIndexPackage) throws Exception {
        ((ActivityContract.View) mView).appendTemplates(modulationIndexPackage.getTemplateList());
    }

    private void onNextError(Throwable e) throws Exception {
        ((ActivityContract.View) mView).showError();
    }

    /**
     * Errors on the login stream are dropped here. This gives the subscription an error handler,
     * so RxJava does not route the error to its global handler.
     */
    private static void ignoreError(Throwable throwable) throws Exception {

    }
}
