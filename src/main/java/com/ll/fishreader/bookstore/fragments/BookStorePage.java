package com.ll.fishreader.bookstore.fragments;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ll.fishreader.EventBus;
import com.ll.fishreader.bookstore.presenter.contract.ActivityContract;
import com.ll.fishreader.bookstore.presenter.contract.TemplateContract;
import com.ll.fishreader.modulation.cloudactivity.event.CommonCloudActivityEvent;
import com.ll.fishreader.modulation.model.bean.activity.AbstractActivity;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.RecommendFloatWidgetActivity;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.view.TemplateAdapter;
import com.ll.fishreader.ui.base.MvpContract;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.paofureader.R;

import java.util.List;

/**
 * One tab of the store: its templates in a list that loads the next part when its end is shown.
 * A template or activity page has its own presenter; a channel page is loaded by the store.
 */
public class BookStorePage implements TemplateContract.View, ActivityContract.View {

    /**
     * Starts a load of the page: a reload, or the next part.
     */
    public interface Loader {
        void load(boolean next);
    }

    private final RecyclerView recyclerView;
    private final TemplateAdapter adapter = new TemplateAdapter();
    private final Loader loader;
    private final MvpContract.MvpPresenter presenter;
    private boolean loading;
    private boolean loaded;

    public BookStorePage(Context context, Loader loader, MvpContract.MvpPresenter presenter) {
        this.loader = loader;
        this.presenter = presenter;
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(() -> load(true));
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    public RecyclerView getView() {
        return recyclerView;
    }

    /**
     * Loads the page the first time it is shown.
     */
    public void loadOnce() {
        if (!loaded) {
            load(false);
        }
    }

    private void load(boolean next) {
        if (loading) {
            return;
        }
        loading = true;
        loaded = true;
        loader.load(next);
    }

    public boolean isLoading() {
        return loading;
    }

    public void detach() {
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showTemplates(List<TemplateBase> templateBases) {
        loading = false;
        adapter.refreshItems(templateBases);
    }

    @Override
    public void appendTemplates(List<TemplateBase> templateBases) {
        loading = false;
        adapter.addItems(templateBases);
    }

    /**
     * The page's activities go to the store as cloud events: the float widget and the new
     * user's reading gift.
     */
    @Override
    public void showActivities(List<AbstractActivity> activities) {
        if (activities == null) {
            return;
        }
        for (AbstractActivity activity : activities) {
            if (activity instanceof RecommendFloatWidgetActivity) {
                EventBus.getInstance().post(new CommonCloudActivityEvent("show_bookstore_float_widget", activity));
            } else if (activity instanceof NewUserReadGiftActivity) {
                EventBus.getInstance().post(new CommonCloudActivityEvent("show_new_user_read_gift", activity));
            }
        }
    }

    /**
     * A page that got nothing loads again when it is next shown.
     */
    @Override
    public void showError() {
        loading = false;
        loaded = adapter.getItemSize() > 0;
        ToastUtils.show(recyclerView.getContext().getString(R.string.store_load_error));
    }

    @Override
    public void complete() {
    }
}
