/*
 * Renders one search-result ad card and reports how it is used. bindAd fills in the text, shows
 * either a single icon or an image grid depending on the display type, shows an ad-free hint while
 * quota remains, and routes every click to openAd. dispatchTouchEvent records touch down and up
 * times, and onVisibilityChanged records the first show time. openAd reports a click once, then
 * opens the ad's click URL with those times attached in FishReaderWebViewActivity, using a request
 * code that SearchResultAdManager watches for.
 */
package com.ll.fishreader.pangolin.searchAd.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.App;
import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.pangolin.searchAd.SearchResultAdManager;
import com.ll.fishreader.pangolin.searchAd.searchResultAd.EmbGridView;
import com.ll.fishreader.pangolin.searchAd.searchResultAd.SearchResultAd;
import com.ll.fishreader.pangolin.searchAd.searchResultAd.SearchResultAdAdapter;
import com.ll.fishreader.pangolin.searchAd.searchResultAd.SearchResultAdImageTransform;
import com.ll.fishreader.reader.ReaderManager;
import com.ll.fishreader.reader.module.bean.ReaderAdConfig;
import com.ll.fishreader.stat.ActionStat;
import com.ll.fishreader.stat.Analytics;
import com.ll.fishreader.utils.CommonUtils;
import com.ll.fishreader.webview.FishReaderWebViewActivity;
import com.ll.fishreader.widget.page.templates.recommend.RewardVideoQuota;
import com.ll.fishreader.widget.page.templates.view.PageTemplateItem;
import com.ll.paofureader.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class SearchAdView extends LinearLayout implements View.OnClickListener, PageTemplateItem {
    /**
     * This value is passed to the web view as its request code and is checked in
     * SearchResultAdManager.handleAdFreeEvent.
     */
    public static final int FREE_AD_REQUEST_CODE = 999;
    private LinearLayout cardLayout;
    private TextView titleView;
    private ImageView typeIcon;
    private TextView contentView;
    private ImageView maskView, closeButton;
    private SearchResultAd ad;
    private WeakReference<Activity> activityRef;
    private EmbGridView gridView;
    private RelativeLayout bottomLayout;
    private Button detailsButton;
    private TextView freeHintView;
    private String bookId;
    /**
     * shown guards the one-time show report and showTime, while clicked guards the one-time
     * click report.
     */
    private boolean shown = false;
    private boolean clicked = false;
    /**
     * All three are milliseconds from System.currentTimeMillis, or 0 if the event never happened,
     * and that 0 is sent in the click URL as is.
     */
    private long touchDownTime = 0;
    private long touchUpTime = 0;
    private long showTime = 0;

    public SearchAdView(Context context) {
        super(context);
        initViews();
    }

    public void setActivityRef(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    public void bindAd(@NonNull SearchResultAd ad, boolean nightMode) {
        // nightMode only selects the dark or normal card background.
        if (nightMode) {
            cardLayout.setBackgroundColor(ContextCompat.getColor(App.getAppContext(), R.color.search_result_ad_card_darkbg));
        } else {
            cardLayout.setBackgroundColor(ContextCompat.getColor(App.getAppContext(), R.color.search_result_ad_card_bg));
        }

        this.ad = ad;
        titleView.setText(this.ad.getTitle());
        contentView.setText(this.ad.getContent());
        // getDisplayType must not be null, since equalsIgnoreCase is called on it. Any value other
        // than single or multi hides both the icon and the grid.
        typeIcon.setVisibility(this.ad.getDisplayType().equalsIgnoreCase("single") ? VISIBLE : GONE);
        gridView.setVisibility(this.ad.getDisplayType().equalsIgnoreCase("multi") ? VISIBLE : GONE);
        ReaderAdConfig config = ReaderManager.getInstance().getAdConfig();
        // The hint shows the configured ad-free time, or 15 when no ad config is loaded.
        if (!RewardVideoQuota.isWatchLimitReached(config, "_add_free_ad_time", false)) {
            String text;
            if (config != null) {
                text = String.format(Locale.getDefault(),
                        getResources().getString(R.string.search_result_ad_ad_free_hint), config.getAdFreeTime());
            } else {
                text = String.format(Locale.getDefault(),
                        getResources().getString(R.string.search_result_ad_ad_free_hint), 15);
            }
            freeHintView.setText(text);
            freeHintView.setVisibility(VISIBLE);
        } else {
            freeHintView.setVisibility(GONE);
        }
        // With a null or empty image list, neither the icon nor the grid gets content. Otherwise
        // the icon loads only the first image, and the grid adapter receives all images.
        if (this.ad.getImages() != null && this.ad.getImages().size() > 0) {
            if (typeIcon.getVisibility() == VISIBLE) {
                Glide.with(getContext())
                        .load(this.ad.getImages().get(0).getUrl())
                        .asBitmap()
                        .dontAnimate()
                        .transform(new SearchResultAdImageTransform(getContext(), 6))
                        .error(R.drawable.newssdk_icon_net_error)
                        .into(typeIcon);
            }
            if (gridView.getVisibility() == VISIBLE) {
                gridView.setAdapter(new SearchResultAdAdapter(getContext(), this.ad.getImages()));
            }
        }
        // The whole view, the card, the details button and each grid item all lead to openAd.
        setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        openAd();
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    private void initViews() {
        // Inflates the layout into this view itself, so the findViewById lookups below search the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.item_search_result_ad, this);
        cardLayout = findViewById(R.id.card_search_result);
        contentView = findViewById(R.id.item_content_text);
        maskView = findViewById(R.id.iv_mask);
        closeButton = findViewById(R.id.iv_close);
        titleView = findViewById(R.id.tv_item_title);
        typeIcon = findViewById(R.id.iv_type_left);
        gridView = findViewById(R.id.grid);
        bottomLayout = findViewById(R.id.rl_bottom_itemresule);
        detailsButton = findViewById(R.id.bt_go_details);
        freeHintView = findViewById(R.id.search_result_ad_free_hint);
    }

    @Override
    public void onClick(View v) {
        openAd();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The timestamps are recorded before normal dispatch, and super's result is returned so
        // clicks and scrolling behave as usual.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                touchUpTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void openAd() {
        // The click stat is sent once per view, even if the ad is opened again or its URL later
        // turns out empty or unparsable.
        if (!clicked) {
            clicked = true;
            Analytics.create("ggtc")
                    .put("curpage_id", bookId)
                    .put("attr", SearchResultAdManager.AD_ATTR_VALUE)
                    .put("ad_type", "qh_search")
                    .report();
        }
        if (TextUtils.isEmpty(ad.getClickUrl())) {
            return;
        }
        Bundle args = new Bundle();
        // HttpUrl.parse returns null for a string it cannot parse, and then nothing opens.
        HttpUrl clickUrl = HttpUrl.parse(ad.getClickUrl());
        if (clickUrl == null) {
            return;
        }
        // Show time and touch timestamps are appended to the click URL
        clickUrl = clickUrl.newBuilder()
                .addQueryParameter("st", String.valueOf(showTime))
                .addQueryParameter("dd", String.valueOf(touchDownTime))
                .addQueryParameter("ud", String.valueOf(touchUpTime))
                .addQueryParameter("uc", CommonUtils.getDeviceId(getContext()) + "." + ad.getAdId())
                .build();
        args.putBoolean("force_close_when_backpress", true);
        // The web view returns this request code in a WebViewResultEvent, which is how the manager
        // decides to grant ad-free time.
        args.putInt("request_code", FREE_AD_REQUEST_CODE);
        FishReaderWebViewActivity.start(getContext(), clickUrl.toString(), args);
    }

    public void onRecycle() {

    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Runs once per view, and only after an ad is bound. It sets showTime for later click URLs
        // and sends the show stat even when there is no impression URL.
        if (!shown && visibility == VISIBLE && ad != null) {
            shown = true;
            showTime = System.currentTimeMillis();
            ActionStat.create("ggtc")
                    .put("curpage_id", bookId)
                    .put("attr", SearchResultAdManager.AD_ATTR_VALUE)
                    .put("ad_type", "qh_search")
                    .report();
            if (TextUtils.isEmpty(ad.getImpressionUrl())) {
                return;
            }
            // Fire-and-forget impression GET; the response is closed so its connection is
            // released, and failures are ignored.
            NetworkManager.getHttpClient().newCall(new Request.Builder().get().url(ad.getImpressionUrl()).build()).enqueue(new Callback() {
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    response.close();
                }

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {

                }
            });
        }
    }

    @Override
    public void onUnbind() {

    }
}
