/*
 * Drives screen setup from onCreate in a fixed order, so each hook can rely on the ones before it:
 * the content view exists before binding, the bound fields exist before onPostSetContentView and
 * initData, and the toolbar is set up before initWidget. If initData finishes the activity, the
 * toolbar and the later hooks are skipped. onDestroy disposes the subscriptions and releases the
 * view binding.
 */
package com.ll.fishreader.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ll.paofureader.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A screen built in fixed steps: onPreSetContentView, setContentView(getContentId()), the
 * ButterKnife binding, onPostSetContentView, initData, the toolbar, initWidget, initClick,
 * processLogic. Its subscriptions end with the screen.
 */
public abstract class BaseRxActivity extends BaseReportActivity {
    /**
     * Disposed in onDestroy; subclasses add their subscriptions through addDisposable so they end
     * with the screen.
     */
    protected CompositeDisposable mDisposable = new CompositeDisposable();
    private Unbinder unbinder;

    protected abstract int getContentId();

    protected void onPreSetContentView() {
    }

    protected void onPostSetContentView() {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    /** Called with the layout's R.id.toolbar when it has one. */
    protected void setUpToolbar(Toolbar toolbar) {
        // Makes the toolbar the action bar and maps its navigation button to the back action; a
        // subclass that overrides this method replaces both.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    protected void initWidget() {
    }

    protected void initClick() {
    }

    protected void processLogic() {
    }

    protected void addDisposable(Disposable d) {
        mDisposable.add(d);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreSetContentView();
        setContentView(getContentId());
        // Bound after setContentView, because ButterKnife can only find views that are already in
        // the content.
        unbinder = ButterKnife.bind(this);
        onPostSetContentView();
        initData(savedInstanceState);
        // initData may have called finish; the screen then stops here, with no toolbar, widgets,
        // clicks or logic set up.
        if (isFinishing()) {
            return;
        }
        View toolbar = findViewById(R.id.toolbar);
        // instanceof also rejects null, so a layout without R.id.toolbar, or with another kind of
        // view under that id, skips setUpToolbar.
        if (toolbar instanceof Toolbar) {
            setUpToolbar((Toolbar) toolbar);
        }
        initWidget();
        initClick();
        processLogic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDisposable.dispose();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
