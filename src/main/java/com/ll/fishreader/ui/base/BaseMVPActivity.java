package com.ll.fishreader.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * A BaseRxActivity with a presenter, attached to the screen before its first step and detached
 * when it is destroyed.
 */
public abstract class BaseMVPActivity<P extends MvpContract.MvpPresenter> extends BaseRxActivity {
    protected P mPresenter;

    protected abstract P bindPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mPresenter = bindPresenter();
        if (mPresenter != null && this instanceof MvpContract.MvpView) {
            mPresenter.attachView((MvpContract.MvpView) this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
