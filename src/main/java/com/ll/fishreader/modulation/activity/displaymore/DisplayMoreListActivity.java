/*
 * Shows a book list for a card's "see more", filled one of two ways. startActivityWithLocalData
 * puts the books into the intent as Gson JSON, and processLogic parses them back without a
 * request; startActivity puts only a source, and processLogic fetches the list from
 * ModulationRepository on the io scheduler and handles it on the main thread. A non-empty title
 * from the server replaces the one from the intent. Rows are drawn by
 * ContainerItem710800.showBook, and a tap opens the detail of the tapped book's id.
 */
package com.ll.fishreader.modulation.activity.displaymore;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.model.bean.BookDetailBean;
import com.ll.fishreader.modulation.model.bean.packages.ModulationDisplayMorePackage;
import com.ll.fishreader.modulation.model.remote.ModulationRepository;
import com.ll.fishreader.modulation.utils.TemplateRouter;
import com.ll.fishreader.modulation.view.impl.ContainerItem710800;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.utils.LogUtils;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.widget.common.book.BookRowAdapter;
import com.ll.paofureader.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * "See more" of a card: the books of the server's list for the card (source), or the books handed
 * in. A tap opens a book's detail.
 */
public class DisplayMoreListActivity extends BaseRxActivity {
    private static final String EXTRA_SOURCE = "extra_source";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_LOCAL_DATA = "extra_local_data";

    private TextView titleTv;
    /**
     * Built with the activity, so initClick can attach its listener and processLogic can fill it;
     * each row is bound by ContainerItem710800::showBook.
     */
    private final BookRowAdapter<BookDetailBean> adapter = new BookRowAdapter<>(ContainerItem710800::showBook);

    public static void startActivityWithLocalData(Context context, ArrayList<BookDetailBean> books, String title) {
        // The list travels as a JSON string, so BookDetailBean needs no Parcelable support; no
        // source is put, so processLogic takes the local branch.
        UrlRouter.startActivity(context, new Intent(context, DisplayMoreListActivity.class)
                .putExtra(EXTRA_LOCAL_DATA, new Gson().toJson(books))
                .putExtra(EXTRA_TITLE, title));
    }

    /**
     * Only the source goes in; the books are fetched when the screen loads.
     */
    public static void startActivity(Context context, String source, String title) {
        UrlRouter.startActivity(context, new Intent(context, DisplayMoreListActivity.class)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_TITLE, title));
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_display_more;
    }

    @Override
    protected void initWidget() {
        titleTv = findViewById(R.id.store_title);
        // The title from the intent shows right away; showList may replace it with the server's.
        titleTv.setText(getIntent().getStringExtra(EXTRA_TITLE));
        RecyclerView listRv = findViewById(R.id.display_more_rv);
        listRv.setLayoutManager(new LinearLayoutManager(this));
        listRv.setAdapter(adapter);
    }

    @Override
    protected void initClick() {
        findViewById(R.id.store_back).setOnClickListener(v -> finish());
        adapter.setOnItemClickListener((view, pos) ->
                TemplateRouter.openBookDetail(this, adapter.getItem(pos).getId()));
    }

    @Override
    protected void processLogic() {
        String localData = getIntent().getStringExtra(EXTRA_LOCAL_DATA);
        // Local data wins: when present, the list is parsed from it and no request is made.
        if (localData != null) {
            adapter.refreshItems(new Gson().fromJson(localData, new TypeToken<List<BookDetailBean>>() {
            }.getType()));
            return;
        }
        // The request runs on io; showList and showError run on the main thread because they touch
        // views.
        addDisposable(ModulationRepository.getInstance()
                .getDisplayMoreData(getIntent().getStringExtra(EXTRA_SOURCE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showList, this::showError));
    }

    private void showList(ModulationDisplayMorePackage morePackage) {
        ModulationDisplayMorePackage.ModulationDisplayMorePackageData data = morePackage.getData();
        // A package without data leaves the list and title unchanged, and no message is shown.
        if (data == null) {
            return;
        }
        // An empty or missing server title keeps the title from the intent.
        if (!TextUtils.isEmpty(data.getTitle())) {
            titleTv.setText(data.getTitle());
        }
        // refreshItems replaces the rows with the server's book list.
        adapter.refreshItems(data.getBookDetailBeanList());
    }

    private void showError(Throwable throwable) {
        // On failure the error is logged and a toast shown; the list stays as it was.
        LogUtils.error(throwable);
        ToastUtils.show(getString(R.string.store_load_error));
    }
}
