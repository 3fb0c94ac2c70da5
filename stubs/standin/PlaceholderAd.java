// Stands in for what the ad networks host and draw: a plain placeholder image and ad view per position id.
package standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PlaceholderAd {
    private static final String TAG = "PlaceholderAd";
    /** 16:9, the ratio the feed ads are laid out in. */
    public static final int IMAGE_WIDTH = 720;
    public static final int IMAGE_HEIGHT = 405;

    private PlaceholderAd() {
    }

    /** A light colour of its own for each position id, so dark title text stays readable on it. */
    public static int color(String positionId) {
        return Color.HSVToColor(new float[]{(positionId.hashCode() & 0x7fffffff) % 360, 0.3f, 0.95f});
    }

    /** URL of a solid placeholder PNG named after the position id, written to the cache once. */
    public static String imageUrl(Context context, String positionId) {
        File file = new File(new File(context.getCacheDir(), "ad_placeholder"), positionId.replaceAll("[^\\w.-]", "_") + ".png");
        if (!file.exists() && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
            Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color(positionId));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.w(TAG, "placeholder image for " + positionId + " not written", e);
            }
            bitmap.recycle();
        }
        return Uri.fromFile(file).toString();
    }

    /** The rendered ad: its title on the position's colour. */
    public static TextView view(Context context, String title, String positionId) {
        TextView view = new TextView(context);
        view.setText(title);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color(positionId));
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setMinHeight(padding * 8);
        return view;
    }

    /** Runs onShown once, when the view is (or next gets) attached to a window. */
    public static void whenShown(final View view, final Runnable onShown) {
        if (view.isAttachedToWindow()) {
            view.post(onShown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onShown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
