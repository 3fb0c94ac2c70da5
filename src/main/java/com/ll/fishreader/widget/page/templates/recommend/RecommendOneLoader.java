/*
 * Builds a single-book recommendation card with cover, name, description and two type labels,
 * coloured for night or day mode. createView inflates the layout, styles every text view, then
 * fetches the recommendation for bookId and page through ReaderRepository on an IO thread and
 * fills the card on the main thread from the first item. Tapping the card converts that item to a
 * CollBookBean and starts ReadActivity with it. Every view shares the lazily created disposables
 * composite, and each view's tag holds its own request so onViewRecycled can cancel it alone.
 * Results of another type than sourceType, or without items, hide the card.
 */
package com.ll.fishreader.widget.page.templates.recommend;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.settings.ReadSettings;
import com.ll.fishreader.reader.data.repository.ReaderRepository;
import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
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
 * 案例：单本书籍推荐，跟随日夜间变化
 */
public class RecommendOneLoader extends TemplateViewLoader {

    private final static String TAG = "RecommendOneLoader";

    /**
     * 加载器名称，为了保证唯一性，需要进行重写
     */
    public final static String LOADER_NAME = "RecommendOneTemplateViewLoader";

    /**
     * Set once in the constructor; bookId and page are the request arguments and sourceType
     * filters the response.
     */
    private String bookId;
    private int page;
    private int sourceType;
    /**
     * Null until the first createView call creates it; after that every view of this loader adds
     * its request here.
     */
    private CompositeDisposable disposables;

    public RecommendOneLoader(String id, int pageIndex, int type) {
        this.bookId = id;
        this.page = pageIndex;
        this.sourceType = type;
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer root, @Nullable TemplateViewData templateViewData) {
        View view = LayoutInflater.from(context).inflate(R.layout.reader_template_view_recommend_one, root, false);
        TextView titleTv = view.findViewById(R.id.recommend_title_tv);
        ImageView coverImage = view.findViewById(R.id.recommend_cover_image);
        TextView nameTv = view.findViewById(R.id.recommend_name_tv);
        TextView decTv = view.findViewById(R.id.recommend_dec_tv);
        TextView majorTypeTv = view.findViewById(R.id.recommend_major_type_tv);
        TextView minorTypeTv = view.findViewById(R.id.recommend_minor_type_tv);
        ConstraintLayout clContainer = view.findViewById(R.id.recommend_cl);

        // Night mode changes the container drawable and the colour of all five text views; day
        // mode uses the current page style's background.
        if (ReadSettings.getInstance().isNightMode()) {
            view.setBackgroundResource(PageStyle.NIGHT.getBgColor());
            clContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_reader_recommend_dark));
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
            nameTv.setTextColor(ContextCompat.getColor(context, R.color.white));
            decTv.setTextColor(ContextCompat.getColor(context, R.color.reader_recommend_text));
            majorTypeTv.setTextColor(ContextCompat.getColor(context, R.color.reader_recommend_text));
            minorTypeTv.setTextColor(ContextCompat.getColor(context, R.color.reader_recommend_text));
        } else {
            view.setBackgroundResource(ReadSettings.getInstance().getPageStyle().getBgColor());
            clContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_reader_recommend));
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
            nameTv.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
            decTv.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
            majorTypeTv.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
            minorTypeTv.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
        }

        // One composite for all views. Each view keeps its own request as its tag, and
        // onViewRecycled takes out only that one.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        if (!TextUtils.isEmpty(bookId)) {
            // Subscribing on the IO scheduler keeps the network or disk work off the main thread,
            // and observing on the main thread lets the callbacks update views directly.
            ReaderRepository.getInstance().getRecommend(bookId, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                    // The request is kept in the view's tag so onViewRecycled can find it;
                    // removing it from the composite disposes it, so callbacks stop for a recycled
                    // view.
                    view.setTag(d);
                }

                @Override
                public void onSuccess(Object objData) {
                    RecommendResult data = (RecommendResult) objData;
                    // The cast assumes the repository emits a RecommendResult; the card is filled
                    // only when the type equals sourceType and at least one item exists, otherwise
                    // it is hidden.
                    if (data != null && data.getType() == sourceType && data.getItems() != null && data.getItems().size() > 0) {
                        final ReaderRecItemBean bean = data.getItems().get(0);
                        // A null or empty title falls back to a fixed default heading.
                        titleTv.setText(TextUtils.isEmpty(data.getTitle()) ? "看过这本书的人还会看" : data.getTitle());
                        // centerCrop fills the cover frame, the placeholder shows while the image
                        // loads, and the error drawable replaces it if loading fails.
                        Glide.with(context).load(bean.getCoverUrl()).centerCrop().placeholder(R.drawable.ic_book_loading).error(R.drawable.ic_book_load_error).into(coverImage);
                        // Each text field falls back to an empty string when the item's value is
                        // null or empty.
                        nameTv.setText(TextUtils.isEmpty(bean.getName()) ? "" : bean.getName());
                        decTv.setText(TextUtils.isEmpty(bean.getDescription()) ? "" : bean.getDescription());
                        majorTypeTv.setText(TextUtils.isEmpty(bean.getMajorType()) ? "" : bean.getMajorType());
                        minorTypeTv.setText(TextUtils.isEmpty(bean.getMinorType()) ? "" : bean.getMinorType());

                        clContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped item becomes the book model that ReadActivity
                                // receives, and both CP ids are read from that model rather than
                                // from the item.
                                CollBookBean bookBean = bean.toCollBookBean();

                                // The book is always passed as not collected.
                                Intent readIntent = new Intent(context, ReadActivity.class)
                                        .putExtra(ReadActivity.EXTRA_IS_COLLECTED, false)
                                        .putExtra(ReadActivity.EXTRA_COLL_BOOK, bookBean)
                                        .putExtra(ReadActivity.EXTRA_COPYRIGHT_CP_ID, bookBean.getCopyrightCpId())
                                        .putExtra(ReadActivity.EXTRA_OPERATION_CP_ID, bookBean.getOperationCpId());
                                // NEW_TASK is needed because the context is not guaranteed to be
                                // an Activity; CLEAR_TOP reuses an existing ReadActivity in the
                                // task by finishing those above it instead of stacking another.
                                readIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(readIntent);
                            }
                        });
                    } else {
                        // GONE collapses the card's space when the result is unusable, unlike the
                        // INVISIBLE used for errors and a missing bookId.
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "", e);
                    // The error is only logged; the card stays in layout but blank.
                    view.setVisibility(View.INVISIBLE);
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
        // A fixed height that does not depend on the loaded book.
        config.setHeight(186);
        return config;
    }

    @Override
    public void onDetach() {

    }

    @Override
    public boolean isCacheable() {
        // Returns false; createView makes a new card and request on every call.
        return false;
    }

    @Override
    public void onViewRecycled(@NonNull View child) {
        // Views without a Disposable tag, including those built with an empty bookId, are ignored.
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
