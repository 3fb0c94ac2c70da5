/*
 * Builds a text-only recommendation block with a title, book name and summary, coloured for night
 * or day mode. createView inflates the layout and styles the outer view and its container. It then
 * fetches the recommendation for bookId and page through ReaderRepository on an IO thread and
 * fills the texts on the main thread from the first returned item. Each request is kept both in
 * the shared disposables composite and in its view's tag, so onViewRecycled can cancel just that
 * request. A result whose type is not sourceType, or one with no items, hides the block.
 */
package com.ll.fishreader.widget.page.templates.recommend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ll.fishreader.model.settings.ReadSettings;
import com.ll.fishreader.reader.data.repository.ReaderRepository;
import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
import com.ll.fishreader.reader.module.bean.RecommendResult;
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
 * 案例：推荐文章，无配图，跟随日夜间变化
 */
public class RecommendChapterLoader extends TemplateViewLoader {

    private final static String TAG = "RecommendChapterLoader";

    /**
     * 加载器名称，为了保证唯一性，需要进行重写
     */
    public final static String LOADER_NAME = "RecommendChapterTemplateViewLoader";

    /**
     * Constructor inputs: bookId and page choose what to fetch, and sourceType is the only result
     * type accepted in onSuccess.
     */
    private String bookId;
    private int page;
    private int sourceType;
    /**
     * Created on the first createView call and shared by every view afterwards; onViewRecycled
     * tolerates it still being null.
     */
    private CompositeDisposable disposables;

    public RecommendChapterLoader(String id, int pageIndex, int type) {
        bookId = id;
        page = pageIndex;
        sourceType = type;
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer root, @Nullable TemplateViewData templateViewData) {
        View view = LayoutInflater.from(context).inflate(R.layout.reader_template_view_recommend_chapter, root, false);
        TextView titleTv = view.findViewById(R.id.recommend_title_tv);
        TextView nameTv = view.findViewById(R.id.recommend_name_tv);
        TextView decTv = view.findViewById(R.id.recommend_dec_tv);
        ConstraintLayout clContainer = view.findViewById(R.id.recommend_cl);

        // Night mode swaps the container drawable and all three text colours together; day mode
        // takes its background from the current page style.
        if (ReadSettings.getInstance().isNightMode()) {
            view.setBackgroundResource(PageStyle.NIGHT.getBgColor());
            clContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_reader_recommend_dark));
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
            nameTv.setTextColor(ContextCompat.getColor(context, R.color.white));
            decTv.setTextColor(ContextCompat.getColor(context, R.color.reader_recommend_text));
        } else {
            view.setBackgroundResource(ReadSettings.getInstance().getPageStyle().getBgColor());
            clContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_reader_recommend));
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
            nameTv.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
            decTv.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
        }

        // One composite for all views. Each view keeps its own request as its tag, and
        // onViewRecycled takes out only that one.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        if (!TextUtils.isEmpty(bookId)) {
            // The fetch runs on the IO scheduler and its callbacks come back on the main thread,
            // where the text views may be changed.
            ReaderRepository.getInstance().getRecommend(bookId, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                    // Storing the request as the view's tag lets onViewRecycled remove it, and
                    // CompositeDisposable.remove disposes it, stopping callbacks for a view no
                    // longer shown.
                    view.setTag(d);
                }

                @Override
                public void onSuccess(Object objData) {
                    RecommendResult data = (RecommendResult) objData;
                    // The result must match sourceType and contain at least one item; with
                    // sourceType 3 and a result of type 3 holding two items, only the first is
                    // displayed.
                    if (data != null && data.getType() == sourceType && data.getItems() != null && data.getItems().size() > 0) {
                        final ReaderRecItemBean bean = data.getItems().get(0);
                        // A null or empty title is replaced by a fixed default line.
                        titleTv.setText(TextUtils.isEmpty(data.getTitle()) ? "精彩后续呈现…" : data.getTitle());
                        // Null or empty name and summary are shown as an empty string.
                        nameTv.setText(TextUtils.isEmpty(bean.getName()) ? "" : bean.getName());
                        decTv.setText(TextUtils.isEmpty(bean.getSummary()) ? "" : bean.getSummary());

                        clContainer.setOnClickListener(v -> handleClick(v));
                    } else {
                        // GONE removes the block from layout when the result does not fit this
                        // loader; errors and a missing bookId use INVISIBLE and keep the space.
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "", e);
                    view.setVisibility(View.INVISIBLE);
                }

                private void handleClick(View v) {
                    // 点击暂不做处理
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Nullable
    @Override
    public TemplateViewConfig getLayoutConfig() {
        TemplateViewConfig config = new TemplateViewConfig();
        // Same fixed height as the single-image loader, set regardless of the data.
        config.setHeight(194);
        return config;
    }

    @Override
    public void onDetach() {

    }

    @Override
    public boolean isCacheable() {
        // Returns false; each createView call makes a fresh view and request anyway.
        return false;
    }

    @Override
    public void onViewRecycled(@NonNull View child) {
        // A view that never subscribed has no Disposable tag and is skipped.
        if (disposables != null && child.getTag() instanceof Disposable) {
            disposables.remove((Disposable) child.getTag());
        }
    }

    /**
     * 加载器名称，为了保证唯一性，需要进行重写
     */
    @Override
    public String getName() {
        return LOADER_NAME;
    }
}
