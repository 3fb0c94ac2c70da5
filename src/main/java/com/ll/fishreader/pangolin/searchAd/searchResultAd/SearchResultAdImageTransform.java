package com.ll.fishreader.pangolin.searchAd.searchResultAd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ll.fishreader.utils.DensityUtils;

/**
 * Rounds the corners of an ad image; the radius is in dp.
 */
public class SearchResultAdImageTransform extends BitmapTransformation {
    private final int radius;

    public SearchResultAdImageTransform(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = DensityUtils.dp2px(radius);
        new Canvas(result).drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        return "SearchResultAdImageTransform" + radius;
    }
}
