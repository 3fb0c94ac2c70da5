/*
 * Builds a book recommendation block that lays the returned books out in a three-column grid,
 * coloured for night or day mode. createView inflates the layout and gives each view its own
 * RecommendAdapter and GridLayoutManager. It then fetches the recommendation for bookId and page
 * on an IO thread and hands all returned items to the adapter on the main thread. Tapping a grid
 * item calls openBook, which reads that item from the same adapter and starts ReadActivity with
 * it. Requests are tracked in a shared composite and in each view's tag, so onViewRecycled cancels
 * only that view's request.
 */
package com.ll.fishreader.widget.page.templates.recommend;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.settings.ReadSettings;
import com.ll.fishreader.reader.data.repository.ReaderRepository;
import com.ll.fishreader.reader.module.bean.RecommendResult;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.templates.view.TemplateViewConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewData;
import com.ll.fishreader.widget.page.templates.view.TemplateViewLoader;
import com.ll.paofureader.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 案例：书籍推荐，3列网格
 */
public class RecommendThreeLoader extends TemplateViewLoader {
    private final static String TAG = "RecommendThreeLoader";

    /**
     * 加载器名称，为了保证唯一性，需要进行重写
     */
    public final static String LOADER_NAME = "RecommendThreeTemplateViewLoader";

    /**
     * Constructor inputs: bookId and page are passed to getRecommend, and sourceType is the only
     * result type the grid will show.
     */
    private String bookId;
    private int page;
    private int sourceType;
    /**
     * Created on the first createView call and reused by every later view of this loader.
     */
    private CompositeDisposable disposables;

    public RecommendThreeLoader(String id, int pageIndex, int type) {
        bookId = id;
        page = pageIndex;
        sourceType = type;
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer root, @Nullable TemplateViewData templateViewData) {
        View view = LayoutInflater.from(context).inflate(R.layout.reader_template_view_recommend_three, root, false);
        TextView titleTv = view.findViewById(R.id.recommend_title_tv);
        RecyclerView recommendRecyclerView = view.findViewById(R.id.recommend_rl);
        ConstraintLayout clContainer = view.findViewById(R.id.recommend_cl);

        // Night mode uses the night background and the other container drawable; day mode follows
        // the current page style.
        if (ReadSettings.getInstance().isNightMode()) {
            view.setBackgroundResource(PageStyle.NIGHT.getBgColor());
            clContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_reader_recommend_dark));
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
        } else {
            view.setBackgroundResource(ReadSettings.getInstance().getPageStyle().getBgColor());
            clContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_reader_recommend));
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
        }

        // The adapter and layout manager belong to this view alone, so results and clicks for one
        // block never reach another block's grid.
        RecommendAdapter adapter = new RecommendAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        // Every item takes one of the three spans, so items fill rows of three; five items give
        // one full row and a row of two.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        recommendRecyclerView.setLayoutManager(layoutManager);
        recommendRecyclerView.setAdapter(adapter);

        // 书籍点击处理
        adapter.setOnItemClickListener((itemView, position) -> openBook(context, adapter, itemView, position));

        // One composite for all views. Each view keeps its own request as its tag, and
        // onViewRecycled takes out only that one.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        if (!TextUtils.isEmpty(bookId)) {
            // The fetch runs on the IO scheduler and the callbacks return on the main thread,
            // where the adapter and title may be changed.
            ReaderRepository.getInstance().getRecommend(bookId, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                    // The view's tag keeps the request for onViewRecycled; removing it from the
                    // composite disposes it, so a recycled view gets no late result.
                    view.setTag(d);
                }

                @Override
                public void onSuccess(Object objData) {
                    RecommendResult data = (RecommendResult) objData;
                    // The repository emits Object, so it is cast; the grid is filled only when the
                    // type matches sourceType and at least one item exists.
                    if (data != null && data.getType() == sourceType && data.getItems() != null && data.getItems().size() > 0) {
                        titleTv.setText(TextUtils.isEmpty(data.getTitle()) ? "给你准备了这几本好书" : data.getTitle());
                        // All returned items go to the adapter, unlike the single-card loaders,
                        // which show only the first.
                        adapter.refreshItems(data.getItems());
                    } else {
                        // GONE collapses the block for an unusable result; errors and a missing
                        // bookId use INVISIBLE and keep the space.
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "", e);
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * 打开书
     **/
    private void openBook(@NonNull Context context, RecommendAdapter adapter, View view, int position) {
        // position indexes into the adapter of the grid that was tapped.
        CollBookBean bookBean = adapter.getItem(position).toCollBookBean();

        // The book is always sent as not collected.
        Intent readIntent = new Intent(context, ReadActivity.class)
                .putExtra(ReadActivity.EXTRA_IS_COLLECTED, false)
                .putExtra(ReadActivity.EXTRA_COLL_BOOK, bookBean)
                .putExtra(ReadActivity.EXTRA_COPYRIGHT_CP_ID, bookBean.getCopyrightCpId())
                .putExtra(ReadActivity.EXTRA_OPERATION_CP_ID, bookBean.getOperationCpId());
        // NEW_TASK allows starting from a context that is not an Activity; CLEAR_TOP brings an
        // existing ReadActivity forward by finishing the activities above it.
        readIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(readIntent);
    }

    @Nullable
    @Override
    public TemplateViewConfig getLayoutConfig() {
        TemplateViewConfig config = new TemplateViewConfig();
        // Fixed height that does not depend on how many books arrive.
        config.setHeight(238);
        return config;
    }

    @Override
    public void onDetach() {

    }

    @Override
    public boolean isCacheable() {
        // Returns false; every createView call builds its own grid and request.
        return false;
    }

    /**
     * 加载器名称，为了保证唯一性，需要进行重写
     */
    @Override
    public String getName() {
        return LOADER_NAME;
    }

    @Override
    public void onViewRecycled(@NonNull View child) {
        // Only a view whose tag holds a Disposable has a request to remove; others are skipped.
        if (disposables != null && child.getTag() instanceof Disposable) {
            disposables.remove((Disposable) child.getTag());
        }
    }
}
