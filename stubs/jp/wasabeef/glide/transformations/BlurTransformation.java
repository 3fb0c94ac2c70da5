// Stands in for glide-transformations' BlurTransformation (Glide 3): scaled down by sampling, then box-blurred by radius.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        super(context);
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = Math.max(1, source.getWidth() / sampling);
        int height = Math.max(1, source.getHeight() / sampling);
        // Unlike the library, which takes its scaled bitmap from the pool and blurs it with
        // RenderScript or a stack blur, this allocates a fresh copy and runs its own two-pass box
        // blur, so results look different.
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rows = blur(pixels, width, height, 1, width);
        result.setPixels(blur(rows, height, width, width, 1), 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One pass of a box blur along lines of length n (count lines); step is the distance between
     * neighbours on a line, lineStep the distance between line starts.
     */
    private int[] blur(int[] in, int n, int count, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            for (int i = 0; i < n; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(n - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int c = in[start + j * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int size = to - from + 1;
                out[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
            }
        }
        return out;
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
