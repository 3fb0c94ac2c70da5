/*
 * Loads index packages for a view that tells its pages apart by an int index. Each call carries
 * that index, and the result handlers hand it back with the templates. reload fetches a package
 * and loadNext the next one through one shared ModulationDataLoader, both on the IO scheduler with
 * results on the main thread. Any error calls showError without the index.
 */
package com.ll.fishreader.bookstore.presenter;

import com.ll.fishreader.bookstore.presenter.contract.IndexContract;
import com.ll.fishreader.modulation.ModulationDataLoader;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.ui.base.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 频道页的presenter
 */

public class ChannelPresenter extends BasePresenter<IndexContract.View> implements IndexContract.Presenter {
    private ModulationDataLoader dataLoader;


    public ChannelPresenter(){
        dataLoader = new ModulationDataLoader();
    }

    //重载数据
    @Override
    public void reload(int index, String channel) {
        // The support type is the fixed string "0" here; only the channel varies. The lambda
        // captures index, so each result is tagged with the index of the call that started it,
        // even when loads overlap.
        Disposable disposable = dataLoader.reloadIndexPackage(channel, "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onReloaded(index, v), this::onReloadError);
        addDisposable(disposable);
    }
    /**
     * 重载加载结束
     */
    private void onReloaded(int index, ModulationIndexPackage modulationIndexPackage) throws Exception {
        mView.showTemplates(index, modulationIndexPackage.getTemplateList());
    }
    private void onReloadError(Throwable e) throws Exception {
        mView.showError();
    }

    //加载下一页
    @Override
    public void loadNext(int index, String channel) {
        Disposable dis = dataLoader.nextIndexPackage(channel, "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onNextLoaded(index, v), this::onNextError);
        addDisposable(dis);
    }

    private void onNextLoaded(int index, ModulationIndexPackage modulationIndexPackage) throws Exception {
        mView.appendTemplates(index, modulationIndexPackage.getTemplateList());
    }

    private void onNextError(Throwable e) throws Exception {
        mView.showError();
    }
}
