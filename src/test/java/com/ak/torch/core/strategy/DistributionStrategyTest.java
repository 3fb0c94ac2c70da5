/*
 * Drives the ad distribution strategy under Robolectric. The first three tests go through the
 * public TorchAd loaders after initSdk. The rest build a StrategyConfig by hand and feed it
 * straight into a DistributionStrategy through start, so each selection rule can be checked on its
 * own: priority order, CPM order, finish sign with timeout, and protected spaces. Both listeners
 * append to the shared results list, ads on success and the error code on failure, and idle
 * advances the main looper clock so that timed steps run. JUnit makes a new instance per test, so
 * results starts empty in each one.
 */
package com.ak.torch.core.strategy;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ak.base.app.AppHelper;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.config.PlatformConfig;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.base.strategy.StrategyConfig;
import com.ak.torch.core.Core;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.adapter.AdAdapter;
import com.ak.torch.core.loader.nati.TorchNativeAdLoader;
import com.ak.torch.core.loader.seminati.TorchSemiNativeAdLoader;
import com.ak.torch.core.request.AdLoadListener;
import com.ak.torch.plcsjsdk.adapter.act.CSJNativeAdapterImpl;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdSpace;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.ApkDownloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DistributionStrategyTest {
    private final List<Object> results = new ArrayList<>();

    /**
     * Receives the public loaders' answers. A success delivers a List, and its items are added one
     * by one.
     */
    private final TorchAdLoaderListener loaderListener = new TorchAdLoaderListener() {
        @Override
        public void onAdLoadSuccess(Object ads) {
            results.addAll((List<?>) ads);
        }

        @Override
        public void onAdLoadFailed(int code, String message) {
            results.add(code);
        }
    };

    /**
     * Receives the strategy's answer when start drives it directly, adding one ad per success.
     */
    private final AdLoadListener strategyListener = new AdLoadListener() {
        @Override
        public void onLoadSuccess(AdLoadResult result) {
            results.add(result.getAd());
        }

        @Override
        public void onLoadFailed(int code, String message) {
            results.add(code);
        }
    };

    @Before
    public void initSdk() {
        TorchAd.initSdk(RuntimeEnvironment.getApplication(), "TORCH_APP_ID", false, false);
    }

    @Test
    public void loadsGoThroughTheStrategyToTheCsjPlugInAndMayRepeat() {
        TorchAd.getNativeAdLoader(AppHelper.getContext(), loaderListener, new TorchAdSpace("juhe_1")).loadAds(1);
        idle(0);
        TorchSemiNativeAdLoader semiLoader = TorchAd.getSemiNativeAdLoader(
                Robolectric.buildActivity(Activity.class).setup().get(), loaderListener, new TorchAdSpace("semi_1"));
        // The same semi loader is loaded twice and each load is expected to yield an ad, so a
        // loader can be reused.
        semiLoader.loadAds();
        idle(0);
        semiLoader.loadAds();
        idle(0);

        // One native ad plus two semi ads, in the order they were requested.
        assertEquals(3, results.size());
        TorchNativeAd ad = (TorchNativeAd) results.get(0);
        assertEquals("CSJ ad juhe_1", ad.getContent().optString("title"));
        assertEquals("semi_1", ((TorchSemiNativeAd) results.get(2)).getAdSourceSpaceId());
        assertEquals("[semi_1 (9)]", new PlatformListProvider().getAdList().toString());
    }

    @Test
    public void aClickOnACsjAdsCreativePlaysItsAppDownloadToTheApkModuleAndReportsIt() {
        TorchAd.getNativeAdLoader(AppHelper.getContext(), loaderListener, new TorchAdSpace("juhe_2")).loadAds(1);
        idle(0);
        TorchNativeAd ad = (TorchNativeAd) results.get(0);
        FrameLayout card = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        ad.onAdShowed(card, false);
        // Clears earlier log lines so that the search below only sees what the click reports.
        ShadowLog.clear();

        card.performClick();
        idle(0);

        String url = "[" + ad.getContent().optString("contentimg") + "]";
        // The module fetched by id records each download step for the creative's URL, from start
        // through progress to install.
        assertEquals(Arrays.asList("start " + url, "downloading " + url + " 524288/1048576", "downloaded " + url, "installed null"),
                ((ApkDownloads) Core.getInstance().getModule(101)).events());
        String log = ShadowLog.getLogsForTag("TorchAd").toString();
        assertTrue(log, log.contains("report event 42") && log.contains("report event 43"));
    }

    @Test
    public void aSecondRequestAfterAllPlatformsFailedEndsToo() {
        TorchNativeAdLoader loader = TorchAd.getNativeAdLoader(AppHelper.getContext(), loaderListener, new TorchAdSpace(""));

        loader.loadAds(1);
        // Advances the clock 3000 ms so that each request's failure arrives before the next
        // request starts. Both requests are expected to end with the same code.
        idle(3000);
        loader.loadAds(1);
        idle(3000);

        assertEquals(Arrays.<Object>asList(11040001, 11040001), results);
    }

    @Test
    public void priorityOrderWaitsForTheHeadAndElseKeepsTheBestPosition() throws Exception {
        // The head (CSJ) answers last: positions 1 and 2 answer first, while position 3 still waits
        // to start.
        start(priorityConfig("first"));
        idle(0);
        // This run differs only in the head's id. The expected answer here is 'second', the best
        // position after the head.
        start(priorityConfig(""));
        idle(0);

        // Exactly two answers, one per run; neither run answers again from a later position.
        assertEquals(2, results.size());
        assertEquals("CSJ ad first", ((AdAdapter) results.get(0)).getAdBean().getContent().optString("title"));
        assertEquals("second", slotOf(results.get(1)));
    }

    /**
     * Four spaces with finish sign 2 and a 5000 ms overall timeout, at positions 0 to 3. Only
     * 'third' has its own 1000 ms timeout.
     */
    private static StrategyConfig priorityConfig(String headId) {
        return config(2, 5000,
                space(headId, PlatformConfig.PLATFORM_CSJ, 0, 0, 0),
                space("second", PlatformConfig.PLATFORM_MAX, 1, 0, 0),
                space("third", PlatformConfig.PLATFORM_MAX, 2, 1000, 0),
                space("fourth", PlatformConfig.PLATFORM_MAX, 3, 0, 0));
    }

    @Test
    public void cpmOrderTakesTheHighestDiscountedCpm() throws Exception {
        StrategyConfig.AdSpace cheap = space("cheap", PlatformConfig.PLATFORM_MAX, 0, 0, 300);
        StrategyConfig.AdSpace discounted = space("discounted", PlatformConfig.PLATFORM_MAX, 0, 0, 1000);
        // Read as a factor, the discount gives 1000 × 0.2 = 200. That is below cheap's 300 and
        // later's 400, which fits the expected winner 'later' even though it sits at position 1.
        discounted.discount = 0.2;
        StrategyConfig.AdSpace later = space("later", PlatformConfig.PLATFORM_MAX, 1, 0, 400);

        start(config(3, 5000, cheap, discounted, later));
        idle(0);

        assertEquals(Arrays.asList("later"), slots());
    }

    @Test
    public void anUnknownSignTakesTheFirstAdAndNoTimeFailsAtOnce() throws Exception {
        start(config(0, 5000, space("first", PlatformConfig.PLATFORM_MAX, 0, 0, 0)));
        idle(0);
        // No idle follows this call, so the failure for a 0 ms timeout must be reported during
        // start itself.
        start(config(1, 0, space("none", PlatformConfig.PLATFORM_MAX, 0, 0, 0)));

        // With finish sign 0, the first run still answers with its only space.
        assertEquals("first", slotOf(results.get(0)));
        assertEquals(11040001, results.get(1));
    }

    @Test
    public void protectedSpaceWinsAloneOrHandsOverWhenItFails() throws Exception {
        // 'own' has cpm 100 against 5000 for 'rich', yet it is expected to win. In the second run
        // only its id differs, and 'rich' answers instead.
        start(config(3, 5000, protectedSpace("own"), space("rich", PlatformConfig.PLATFORM_MAX, 0, 0, 5000)));
        idle(0);
        start(config(3, 5000, protectedSpace(""), space("rich", PlatformConfig.PLATFORM_MAX, 0, 0, 5000)));
        idle(0);

        assertEquals(Arrays.asList("own", "rich"), slots());
    }

    private static StrategyConfig.AdSpace protectedSpace(String id) {
        StrategyConfig.AdSpace space = space(id, PlatformConfig.PLATFORM_MAX, 0, 0, 100);
        // Apart from the id, this maxThreshold of 50 is what sets these spaces apart from the ones
        // built by space.
        space.maxThreshold = 50;
        return space;
    }

    private static StrategyConfig.AdSpace space(String id, int platform, int position, int timeout, int cpm) {
        StrategyConfig.AdSpace space = new StrategyConfig.AdSpace(id);
        space.platformType = platform;
        space.position = position;
        space.timeout = timeout;
        space.cpm = cpm;
        return space;
    }

    private static StrategyConfig config(int finishSign, int timeout, StrategyConfig.AdSpace... spaces) {
        StrategyConfig config = new StrategyConfig();
        config.finishSign = finishSign;
        config.timeout = timeout;
        config.adSpaces = Arrays.asList(spaces);
        // Copies finishSign onto every space as well as onto the config, so all of them carry the
        // same sign.
        for (StrategyConfig.AdSpace space : spaces) {
            space.finishSign = finishSign;
        }
        return config;
    }

    /**
     * A request as DistributionStrategy.request starts it, with the given strategy in place of
     * the strategy loader's answer.
     */
    private void start(StrategyConfig config) throws Exception {
        DistributionStrategy<Object> strategy = new DistributionStrategy<>();
        set(strategy, "adRequest", new AdRequest("space", AdRequest.TYPE_NATIVE, 1));
        set(strategy, "listener", strategyListener);
        // reset is private, so it is invoked by reflection, and only after adRequest and listener
        // have been set.
        Method reset = DistributionStrategy.class.getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(strategy);
        // Both trailing arguments are 0. From here on the strategy runs on the given config as it
        // would after a load.
        new StrategyLoadCallback(strategy).onLoaded(config, 0, 0);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField only sees fields declared on the target's own class, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private List<String> slots() {
        List<String> slots = new ArrayList<>();
        for (Object result : results) {
            slots.add(slotOf(result));
        }
        return slots;
    }

    private static String slotOf(Object ad) {
        // Fails on error codes and on CSJ adapters, so only ads from the other platform yield a
        // slot id.
        assertTrue(String.valueOf(ad), ad instanceof AdAdapter && !(ad instanceof CSJNativeAdapterImpl));
        return ((AdAdapter) ad).getAdBean().getSlotId();
    }

    private static void idle(long millis) {
        // idleFor moves the main looper clock forward by millis and runs the tasks due by then.
        // idle then runs whatever those tasks posted for now.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
