/*
 * Supplies one image cell per entry of a "multi" ad's image list to a grid such as EmbGridView.
 * Cells are reused from convertView when offered, and each bind starts a Glide load for that
 * position's URL.
 */
package com.ll.fishreader.pangolin.searchAd.searchResultAd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.utils.DensityUtils;
import com.ll.paofureader.R;

import java.util.List;

/**
 * The images of a "multi" search result ad, one cell each.
 */
public class SearchResultAdAdapter extends BaseAdapter {
    private final Context context;
    private final List<SearchResultAdImage> images;

    public SearchResultAdAdapter(Context context, List<SearchResultAdImage> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The list must not be null; it is read here and never copied.
        return images.size();
    }

    @Override
    public SearchResultAdImage getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every cell this adapter creates is an ImageView.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A new cell is the full column width and a fixed 72dp tall.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(72)));
        }
        // Glide replaces any load still pending on a reused cell, so a recycled image does not
        // receive the previous position's picture. A failed load shows the network-error drawable.
        Glide.with(context)
                .load(getItem(position).getUrl())
                .asBitmap()
                .transform(new SearchResultAdImageTransform(context, 6))
                .error(R.drawable.newssdk_icon_net_error)
                .into(imageView);
        return imageView;
    }
}
