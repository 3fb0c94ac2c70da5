/*
 * Loads two GDT position ids into GdtAdLoader, whose createView hands out the rendered express
 * views one per call in load order. Once both are taken and onVisibilityChanged has run,
 * createView returns null and reports a nodata event, after which the loader is loaded again.
 * Main-looper work posted by the loader runs only when the test idles the looper, which is why
 * each step is followed by idle().
 */
package com.ll.fishreader.pangolin.gdt;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.pangolin.config.mutable.AdContainerView;
import com.ll.fishreader.utils.ReportUtils;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GdtAdLoaderTest {

    @Test
    public void renderedAdsArePooledTakenInTurnAndReleased() {
        GdtAdLoader loader = new GdtAdLoader(RuntimeEnvironment.getApplication());
        // The load posts its work to the main looper, so waitForLoad is checked only after idling.
        loader.loadAds2(Arrays.asList("gdt_1", "gdt_2"));
        idle();
        assertTrue(loader.waitForLoad(false));

        assertEquals("GDT ad gdt_1", titleOf(loader.createView(RuntimeEnvironment.getApplication(), null, null)));
        idle();
        assertEquals("GDT ad gdt_2", titleOf(loader.createView(RuntimeEnvironment.getApplication(), null, null)));
        idle();

        // With both views taken and visibility changed, the loader has nothing left, so the next
        // createView returns null.
        loader.onVisibilityChanged();
        assertNull(loader.createView(RuntimeEnvironment.getApplication(), null, null));
        // The last recent event must be the nodata report from that empty createView.
        String nodata = ReportUtils.getRecentEvents().get(ReportUtils.getRecentEvents().size() - 1);
        assertTrue(nodata, nodata.startsWith("ggtcsn") && nodata.contains("error_type=nodata"));
        idle();
        // Idling after the empty call lets the loader refill, so it reports loaded again.
        assertTrue(loader.waitForLoad(false));
    }

    private static String titleOf(View view) {
        // createView wraps the express view in an AdContainerView, and the express view's first
        // child holds the title text.
        View ad = ((AdContainerView) view).getChildAt(0);
        assertTrue(ad instanceof NativeExpressADView);
        return ((TextView) ((ViewGroup) ad).getChildAt(0)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
