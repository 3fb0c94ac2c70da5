/*
 * Builds a fragment page in two stages: onCreateView inflates getLayoutId() into the container
 * without attaching it, binds the ButterKnife fields and keeps the container, then onViewCreated
 * runs initViews, initData, initListeners and initPresenter in that order. The presenter is
 * created last, so when it attaches it finds views, data and listeners already in place. The view
 * binding is released in onDestroyView, while the subscriptions and the presenter are ended only
 * in onDestroy.
 */
package com.ll.fishreader.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A page with a presenter: it inflates getLayoutId(), binds it, then runs initViews, initData,
 * initListeners and initPresenter. Subscriptions and the presenter end with the fragment.
 */
public abstract class BaseMVPFragment extends BaseReportFragment {
    /**
     * Replaced by each initPresenter call and detached in onDestroy; it stays null when
     * newPresenter returns null.
     */
    protected MvpContract.MvpPresenter presenter;
    /**
     * Disposed, not cleared, in onDestroy, so with RxJava's CompositeDisposable anything added
     * after that is disposed at once.
     */
    protected CompositeDisposable disposable = new CompositeDisposable();
    private Unbinder unbinder;
    /**
     * The container passed to onCreateView, handed to initViews as root; it can be null when the
     * fragment has no container.
     */
    private ViewGroup root;

    protected abstract MvpContract.MvpPresenter newPresenter();

    /** screen is the page's view, root the container it is placed in. */
    protected void initViews(View screen, @Nullable Bundle savedInstanceState, View root) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initListeners() {
    }

    protected void initPresenter() {
        presenter = newPresenter();
        // The presenter is attached only when this fragment implements MvpView; otherwise it is
        // kept but has no view.
        if (presenter != null && this instanceof MvpContract.MvpView) {
            presenter.attachView((MvpContract.MvpView) this);
        }
    }

    protected void addDisposable(Disposable d) {
        disposable.add(d);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = container;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState, root);
        initData(savedInstanceState);
        initListeners();
        // Runs after the other hooks so the presenter's first callbacks see a finished page.
        initPresenter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposable.dispose();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
