/*
 * Keeps the attached view in mView for subclasses and collects their RxJava subscriptions.
 * detachView clears them, which disposes each one while leaving the container usable for later
 * adds.
 */
package com.ll.fishreader.ui.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the view and the presenter's subscriptions, which end with detachView.
 */
public abstract class BasePresenter<V> {
    protected V mView;
    protected CompositeDisposable mDisposable = new CompositeDisposable();

    public void attachView(V view) {
        this.mView = view;
    }

    @SuppressWarnings("unchecked")
    public void attachView(MvpContract.MvpView view) {
        // Unchecked cast: a view that is not a V is stored anyway and fails only where mView is
        // used as a V.
        this.mView = (V) view;
    }

    public void detachView() {
        mDisposable.clear();
    }

    protected void addDisposable(Disposable disposable) {
        mDisposable.add(disposable);
    }
}
