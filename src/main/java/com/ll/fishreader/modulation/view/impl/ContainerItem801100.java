/*
 * Binds a TemplateItem801100 banner into the modulation_item_banner layout. initView finds the
 * picture, title and text views once. bindData fills them and sets a tap that passes the banner's
 * act url to TemplateRouter.route.
 */
package com.ll.fishreader.modulation.view.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateItem801100;
import com.ll.fishreader.modulation.utils.TemplateRouter;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.paofureader.R;

/**
 * A banner of a card: its first picture, title and text; a tap follows its link.
 */
public class ContainerItem801100 extends ContainerBase {
    private ImageView imageIv;
    private TextView titleTv;
    private TextView desTv;

    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.modulation_item_banner, parent, false);
    }

    @Override
    public void initView() {
        imageIv = findViewById(R.id.item_banner_image);
        titleTv = findViewById(R.id.item_banner_title);
        desTv = findViewById(R.id.item_banner_des);
    }

    @Override
    public void bindData(TemplateBase template) {
        TemplateItem801100 banner = (TemplateItem801100) template;
        titleTv.setText(banner.getTitle());
        desTv.setText(banner.getDes());
        // Only the first picture is loaded. With no pictures, the image view keeps whatever it
        // showed before.
        if (!banner.getImgs().isEmpty()) {
            Glide.with(context).load(banner.getImgs().get(0)).into(imageIv);
        }
        // The lambda captures this bind's banner, so a reused view routes to the latest banner.
        getView().setOnClickListener(v -> TemplateRouter.route(context, banner.getActUrl()));
    }
}
