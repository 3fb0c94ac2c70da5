/*
 * Builds a single-image recommendation block for a reader page. createView inflates the layout and
 * colours it for night or day mode. It then asks ReaderRepository for the recommendation of bookId
 * and page on an IO thread and fills the view on the main thread. Only the first returned item is
 * used: its image is loaded with Glide, and a tap opens its link in FishReaderWebViewActivity.
 * Every view this loader creates shares the disposables composite, and onViewRecycled removes only
 * the request stored in that view's tag.
 */
package com.ll.fishreader.widget.page.templates.recommend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.model.settings.ReadSettings;
import com.ll.fishreader.reader.data.repository.ReaderRepository;
import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
import com.ll.fishreader.reader.module.bean.RecommendResult;
import com.ll.fishreader.webview.FishReaderWebViewActivity;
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
 * 案例：活动推荐，单张大图片
 */
public class RecommendActivityLoader extends TemplateViewLoader {

    private final static String TAG = "RecommendActivityLoader";

    /**
     * 加载器名称，为了保证唯一性，需要进行重写
     */
    public final static String LOADER_NAME = "RecommendActivityTemplateViewLoader";

    /**
     * Request inputs fixed at construction: bookId and page select the recommendation, and
     * sourceType is the only result type this loader will show.
     */
    private String bookId;
    private int page;
    private int sourceType;
    /**
     * Created lazily on the first createView call, so it stays null until a view has been built;
     * onViewRecycled checks for that null.
     */
    private CompositeDisposable disposables;

    public RecommendActivityLoader(String id, int pageIndex, int type) {
        bookId = id;
        page = pageIndex;
        sourceType = type;
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer root, @Nullable TemplateViewData templateViewData) {
        View view = LayoutInflater.from(context).inflate(R.layout.reader_template_view_recommend_photo, root, false);
        TextView titleTv = view.findViewById(R.id.recommend_title_tv);
        ImageView coverImage = view.findViewById(R.id.recommend_image);

        // Night mode uses the night page background whatever page style is chosen, while day mode
        // follows the reader's current page style.
        if (ReadSettings.getInstance().isNightMode()) {
            view.setBackgroundResource(PageStyle.NIGHT.getBgColor());
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
        } else {
            view.setBackgroundResource(ReadSettings.getInstance().getPageStyle().getBgColor());
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
        }

        // One composite for all views. Each view keeps its own request as its tag, and
        // onViewRecycled takes out only that one.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        if (!TextUtils.isEmpty(bookId)) {
            // subscribeOn moves the fetch to the IO scheduler and observeOn brings the callbacks
            // back to the main thread, which the view updates below require.
            ReaderRepository.getInstance().getRecommend(bookId, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                    // The tag lets onViewRecycled find the request from the view alone;
                    // CompositeDisposable.remove also disposes it, so no late callback touches a
                    // recycled view.
                    view.setTag(d);
                }

                @Override
                public void onSuccess(Object objData) {
                    RecommendResult data = (RecommendResult) objData;
                    // The repository emits Object, so the result is cast; it is shown only when
                    // its type equals sourceType and it has at least one item, e.g. sourceType 2
                    // with a result of type 1 falls through to GONE.
                    if (data != null && data.getType() == sourceType && data.getItems() != null && data.getItems().size() > 0) {
                        final ReaderRecItemBean bean = data.getItems().get(0);
                        // A null or empty title falls back to a fixed default heading.
                        titleTv.setText(TextUtils.isEmpty(data.getTitle()) ? "十年老书虫诚意推荐" : data.getTitle());
                        Glide.with(context).load(bean.getImageUrl()).into(coverImage);

                        coverImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FishReaderWebViewActivity.start(context, bean.getLinkUrl());
                            }
                        });
                    } else {
                        // GONE frees the block's layout space, whereas the error and no-bookId
                        // branches use INVISIBLE, which keeps the space but leaves it blank.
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

    @Nullable
    @Override
    public TemplateViewConfig getLayoutConfig() {
        TemplateViewConfig config = new TemplateViewConfig();
        // The height is fixed before any data arrives and does not change with the loaded result.
        config.setHeight(194);
        return config;
    }

    @Override
    public void onDetach() {

    }

    @Override
    public boolean isCacheable() {
        // Returns false; createView builds a new view and starts a new request on each call
        // regardless.
        return false;
    }

    @Override
    public void onViewRecycled(@NonNull View child) {
        // The instanceof test also rejects a null tag, as on views built without a bookId that
        // never subscribed.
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
