/*
 * Loads template lists for a template page through a ModulationDataLoader created in the
 * constructor. reload shows a package's templates, and loadNext appends the templates of the next
 * one. Work runs on the IO scheduler and results reach the view on the main thread. Either failure
 * calls showError, and only the template list of each package is used.
 */
package com.ll.fishreader.bookstore.presenter;

import com.ll.fishreader.bookstore.presenter.contract.TemplateContract;
import com.ll.fishreader.modulation.ModulationDataLoader;
import com.ll.fishreader.modulation.model.bean.packages.ModulationIndexPackage;
import com.ll.fishreader.ui.base.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 模板页的presenter
 */

public class TemplatePresenter extends BasePresenter<TemplateContract.View> implements TemplateContract.Presenter{
    private ModulationDataLoader dataLoader;

    public TemplatePresenter(){
        this.dataLoader = new ModulationDataLoader();
    }

    //重载数据
    @Override
    public void reload(String indexKey, String indexValue) {
        // indexKey and indexValue fill the channel and support-type positions, the same order
        // loadNext uses.
        Disposable disposable = dataLoader.reloadIndexPackage(indexKey, indexValue)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReloaded, this::onReloadError);
        addDisposable(disposable);
    }
    private void onReloaded(ModulationIndexPackage modulationIndexPackage) throws Exception {
        // The contract marks this list @Nullable, and it is passed on without a check.
        mView.showTemplates(modulationIndexPackage.getTemplateList());
    }
    private void onReloadError(Throwable e) throws Exception {
        mView.showError();
    }

    //加载下一页
    @Override
    public void loadNext(String channel, String supportType) {
        Disposable dis = dataLoader.nextIndexPackage(channel, supportType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNextLoaded, this::onNextError);
        addDisposable(dis);
    }

    private void onNextLoaded(ModulationIndexPackage modulationIndexPackage) throws Exception {
        mView.appendTemplates(modulationIndexPackage.getTemplateList());
    }

    private void onNextError(Throwable e) throws Exception {
        mView.showError();
    }
}
