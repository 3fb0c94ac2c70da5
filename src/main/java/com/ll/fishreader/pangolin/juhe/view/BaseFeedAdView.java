/*
 * Builds a feed ad card in the constructor and then hands its views to the subclass's bindAd.
 * Because bindAd runs from the superclass constructor, fields declared in the subclass are still
 * unset when it runs. clickContainer holds the card itself and the action button, so subclasses
 * can register both as ad click targets.
 */
package com.ll.fishreader.pangolin.juhe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ll.fishreader.pangolin.juhe.model.JuheAdData;
import com.ll.fishreader.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed ad card: a headline, the image, a description, and the source beside the action button.
 * Subclasses fill it from their platform's ad.
 */
public abstract class BaseFeedAdView extends LinearLayout {
    /**
     * The views whose clicks count as ad clicks.
     */
    protected List<View> clickContainer = new ArrayList<>();

    public BaseFeedAdView(@NonNull Context context, @NonNull JuheAdData data) {
        super(context);
        setOrientation(VERTICAL);
        // 12dp of padding is applied on every side of the card.
        int padding = DensityUtils.dp2px(12);
        setPadding(padding, padding, padding, padding);
        AppCompatTextView titleText = new AppCompatTextView(context);
        AppCompatImageView imageView = new AppCompatImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        AppCompatTextView descText = new AppCompatTextView(context);
        LinearLayout bottom = new LinearLayout(context);
        AppCompatTextView appText = new AppCompatTextView(context);
        AppCompatButton button = new AppCompatButton(context);
        // The source text gets width 0 and weight 1, so it takes all the width the button leaves
        // over, and the button keeps its natural size at the right end.
        bottom.addView(appText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(button);
        addView(titleText);
        // The image spans the full width; with adjustViewBounds its height follows the picture's
        // aspect ratio.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(descText);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        clickContainer.add(this);
        clickContainer.add(button);
        // Called last, once every view is in the layout, so bindAd can fill and register all of
        // them.
        bindAd(data, titleText, descText, imageView, appText, button);
    }

    protected abstract void bindAd(@NonNull JuheAdData data,
                                   AppCompatTextView customTitleText, AppCompatTextView customDescText,
                                   AppCompatImageView customImageView, AppCompatTextView customAppText,
                                   AppCompatButton customButton);
}
