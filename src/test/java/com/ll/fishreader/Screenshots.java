/*
 * Renders an activity's window into an in-memory ARGB bitmap with capture, and saves any bitmap as
 * a PNG file with write. The two are independent: a caller captures first, then writes the result
 * under a file name of its choice.
 */
package com.ll.fishreader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws an activity's decor view into a Bitmap and writes it as PNG (needs GraphicsMode NATIVE). */
public final class Screenshots {
    private Screenshots() {}

    public static Bitmap capture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, so the activity must have been through layout
        // first; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File write(Bitmap bitmap, String name) throws IOException {
        // Files go to target/screenshots under the basedir system property, or under the working
        // directory when that property is unset; an existing directory is reused as is.
        File dir = new File(System.getProperty("basedir", "."), "target/screenshots");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 is ignored for the lossless PNG format. A false return from
            // compress becomes an IOException, so a caller never receives the path of an unwritten
            // image.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("compress failed");
        }
        return file;
    }
}
