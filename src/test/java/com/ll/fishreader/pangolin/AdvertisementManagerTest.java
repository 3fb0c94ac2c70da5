/*
 * Exercises the ad manager singleton under Robolectric against a local StubServer whose address
 * reaches the app only through the UrlConfig system property. Each test calls init and waits until
 * the served strategies replace the bundled ones and the CSJ and search loaders report loaded. It
 * then drives arrangeAd page by page and checks ad sources, rendered views, ReportUtils event
 * lines and reward events on the EventBus. The manager is shared by every test, so setup waits out
 * any earlier config fetch and teardown turns ad-free mode off and clears the property.
 */
package com.ll.fishreader.pangolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.torch.core.view.TorchNativeRootView;
import com.ll.fishreader.EventBus;
import com.ll.fishreader.network.main.NetworkManager;
import com.ll.fishreader.pangolin.config.AdConfig;
import com.ll.fishreader.pangolin.config.AdManager;
import com.ll.fishreader.pangolin.config.mutable.Waitable;
import com.ll.fishreader.pangolin.config.strategy.AdStrategy;
import com.ll.fishreader.pangolin.csj.AdFreeRewardEvent;
import com.ll.fishreader.pangolin.csj.TTReaderFeedAdLoader;
import com.ll.fishreader.pangolin.csj.view.CsjFeedAdView;
import com.ll.fishreader.pangolin.juhe.JuheNativeAdLoader;
import com.ll.fishreader.pangolin.juhe.TorchAdTemplateViewLoader;
import com.ll.fishreader.pangolin.juhe.view.NativeVideoAdView;
import com.ll.fishreader.pangolin.searchAd.SearchResultAdLoader;
import com.ll.fishreader.pangolin.searchAd.view.SearchAdView;
import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.ReportUtils;
import com.ll.fishreader.utils.UrlConfig;
import com.ll.fishreader.webview.FishReaderWebViewActivity;
import com.ll.fishreader.widget.page.templates.view.PageTemplateView;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewData;
import com.ll.paofureader.R;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import server.Users;

import static com.ll.fishreader.login.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementManagerTest {
    /** The stand-in server's rules in priority order (GDT drops out: its permissions are not granted). */
    private static final List<String> SERVER_KEYS = Arrays.asList("1_12", "3_2", "0_2", "4_1");
    /**
     * Strategy keys of the bundled rules the manager runs on before any server answer; it has
     * "0_12" where the server list has "3_2", "0_2" and "4_1".
     */
    private static final List<String> ASSET_KEYS = Arrays.asList("1_12", "0_12", "3_2");

    private final StubServer server = new StubServer();
    /**
     * getInstance hands every test the same manager, so loaders, config and ad-free state carry
     * over from one test to the next unless setup and teardown reset them.
     */
    private final AdvertisementManager manager = AdvertisementManager.getInstance();
    private String serverUrl;

    @Before
    public void startServer() throws Exception {
        AppUtils.setContext(RuntimeEnvironment.getApplication());
        // The daily counts are stamped with the wall clock, which the framework's "today" reads.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A start-up fetch still running would apply its rules over the ones of this test.
        AdManager started = manager.getConfig();
        // Before any init there is no config and so no fetch to wait for; a non-empty strategy
        // list marks an earlier fetch as applied.
        if (started != null) {
            waitFor(() -> !started.getStrategies().isEmpty());
        }
        // start(0) lets the server pick a free port and returns it; the trailing slash lets tests
        // append paths such as "account/login" directly.
        serverUrl = "http://127.0.0.1:" + server.start(0) + "/";
        System.setProperty(UrlConfig.SERVER_PROPERTY, serverUrl);
    }

    @After
    public void stopServer() {
        // Ends ad-free time, since a test that turned it on would otherwise leave arrangeAd
        // returning no ad in later tests.
        manager.setAdVisible(false, null);
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    @Test
    public void startsOnTheAssetRulesUntilTheServerAnswers() throws Exception {
        // Binding and then closing a socket on port 0 leaves a port with nothing listening, so the
        // first config fetch fails and the manager has to run on the bundled rules.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        manager.init(RuntimeEnvironment.getApplication());
        waitFor(() -> keys().equals(ASSET_KEYS));

        System.setProperty(UrlConfig.SERVER_PROPERTY, serverUrl);
        // arrangeAd runs on every poll until the keys become the server's list, so the switch to
        // served rules is observed through page arrangement without a second init.
        waitFor(() -> {
            manager.arrangeAd(0, "1");
            return keys().equals(SERVER_KEYS);
        });
        // The served rules are written to this file; the server-only position id juhe_video_1
        // shows the saved copy is the server's and not the bundled one.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local_ad_strategy.dat");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("juhe_video_1"));
    }

    @Test
    public void pagesGetAdsByPriorityIntervalAndDailyCapWithAnotherPlatformFillingIn() throws Exception {
        startOnServerRules();

        List<String> sources = new ArrayList<>();
        // Fourteen pages cover three rounds: CSJ, CSJ, search, CSJ standing in ("r"), then -1 for
        // no ad. The third round has no search page because its two a day are used up, so it is
        // four pages long.
        for (int page = 0; page < 14; page++) {
            AdShowRequest request = manager.arrangeAd(page, "2");
            sources.add(request.getAdSource() + (request.isReplacement() ? "r" : ""));
        }

        // CSJ twice (its interval), the search ad once (its interval; two a day), then the Torch
        // ad, which has none loaded without an Activity, so CSJ fills in; then a page without ad
        // when every platform is used up, and the round starts again.
        assertEquals(Arrays.asList("1", "1", "3", "1r", "-1", "1", "1", "3", "1r", "-1", "1", "1", "1r", "-1"), sources);
        // Shows that the page CSJ filled in was reported against the Torch slot it covered.
        assertTrue(ReportUtils.getRecentEvents().toString().contains("attr=juhe->csj"));
    }

    @Test
    public void anArrangedPageShowsTheCsjCardOfItsLoaderAndReportsItsShowAndClick() throws Exception {
        startOnServerRules();
        AdShowRequest request = manager.arrangeAd(0, "2");
        // Taken just before the view is built, so the expected rise of two counts only lines from
        // rendering and clicking this card.
        int before = count("ggtc", "ad_type=csj_feed");

        View view = viewOf(manager.getTemplateAd(request), activity());
        // The loader's view wraps the CSJ card as its first child, and the card's first child is
        // the TextView holding the ad title.
        CsjFeedAdView card = (CsjFeedAdView) ((ViewGroup) view).getChildAt(0);
        assertEquals("CSJ ad csj_reader_1", ((TextView) card.getChildAt(0)).getText().toString());
        card.performClick();

        assertEquals(before + 2, count("ggtc", "ad_type=csj_feed"));
    }

    @Test
    public void adFreeTimeHidesReaderAdsAndReleasesTheLoadedOnes() throws Exception {
        startOnServerRules();
        // getPageAd finds a loader by strategy key; casting to Waitable lets the test poll whether
        // it holds a loaded ad.
        Waitable csj = (Waitable) manager.getPageAd("1_12");

        manager.setAdVisible(true, null);
        // Counted before the refused page to show that a page skipped for ad-free time is not
        // reported as a failure.
        int failures = count("ggtcpdsb", "");
        assertEquals(-1, manager.arrangeAd(0, "2").getShowType());
        // waitForLoad(false) is false here because turning ad-free time on releases the ads the
        // loader had loaded.
        assertFalse(csj.waitForLoad(false));
        assertEquals(failures, count("ggtcpdsb", ""));

        manager.setAdVisible(false, null);
        // Once ad-free time ends, the loader loads again; the poll waits for that before a page
        // can get a CSJ ad.
        waitFor(() -> csj.waitForLoad(true));
        assertEquals(AdConfig.CSJ, manager.arrangeAd(0, "2").getAdSource());
    }

    @Test
    public void watchedVideosPayCoinsAndAdFreeTimeOnTheServer() throws Exception {
        startOnServerRules();
        // The SMS request and login go through the app's own NetworkManager client, and the coin
        // and ad-free totals of the user looked up below are checked afterwards.
        OkHttpClient client = NetworkManager.getHttpClient();
        client.newCall(new Request.Builder().url(serverUrl + "account/sendsms?mobile=13800000000").build()).execute().close();
        // lastCode returns the code the server generated for this number, so login needs no real
        // message.
        client.newCall(new Request.Builder().url(serverUrl + "account/login?account=13800000000&code="
                + server.users().lastCode("13800000000")).build()).execute().close();
        Users.User user = server.users().byKey("mobile:13800000000");
        List<AdFreeRewardEvent> rewards = new ArrayList<>();
        // Subscribing before loadAd captures both reward events; disposing after the second stops
        // the list from growing during the assertions.
        Disposable subscription = EventBus.getInstance().ofType(AdFreeRewardEvent.class).subscribe(rewards::add);
        Activity activity = activity();

        // Waiting for each reward before the next load keeps the events in order, so index 0 is
        // type 1 and index 1 is type 3 with status 2.
        manager.loadAd(activity, 1, true);
        waitFor(() -> rewards.size() == 1);
        manager.loadAd(activity, 3, false);
        waitFor(() -> rewards.size() == 2);
        subscription.dispose();

        assertEquals(20, user.coins);
        assertTrue(user.adFreeUntil > System.currentTimeMillis());
        assertEquals(1, rewards.get(0).getType());
        assertEquals(3, rewards.get(1).getType());
        assertEquals(2, rewards.get(1).getStatus());
    }

    @Test
    public void torchTemplateAdsNeedTheBoundActivityAndFitTheReaderAdHeight() throws Exception {
        // The qualifier is set before init, so the loader height compared below is computed at
        // xxhdpi density.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        startOnServerRules();
        TorchAdTemplateViewLoader juhe = (TorchAdTemplateViewLoader) manager.getPageAd("0_2");
        assertEquals(manager.getAdHeight(), juhe.getConfig().getHeight());
        Activity activity = activity();
        // The Torch loader gets its Activity only here; as the priority test shows, without one it
        // loads nothing and CSJ fills its slot.
        manager.bindActivity(activity);
        waitFor(() -> juhe.waitForLoad(true));

        List<Integer> sources = new ArrayList<>();
        AdShowRequest request = null;
        for (int page = 0; page < 4; page++) {
            request = manager.arrangeAd(page, "2");
            sources.add(request.getAdSource());
        }
        // With Torch loaded, the fourth page gets source 0 where the earlier test saw CSJ standing
        // in.
        assertEquals(Arrays.asList(1, 1, 3, 0), sources);
        int before = count("ggtc", "ad_type=source_juhe");
        View view = viewOf(manager.getTemplateAd(request), activity);
        // The page view's first child wraps the TorchNativeRootView that renders the template.
        View rendered = ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(0);
        assertTrue(String.valueOf(rendered), rendered instanceof TorchNativeRootView);
        ((ViewGroup) rendered).getChildAt(0).performClick();
        assertEquals(before + 2, count("ggtc", "ad_type=source_juhe"));

        // a page view recycled leaves the loader its Activity for the next ones
        juhe.onViewRecycled(view);
        assertTrue(juhe.createAdView(RuntimeEnvironment.getApplication()) instanceof View);
    }

    @Test
    public void chapterEndPagesGetTheTorchVideoFeedAd() throws Exception {
        startOnServerRules();
        // startOnServerRules waits only for the "1_12" and "3_2" loaders, so the chapter-end
        // loader "4_1" is polled here.
        waitFor(() -> ((Waitable) manager.getPageAd("4_1")).waitForLoad(false));

        List<Integer> sources = new ArrayList<>();
        AdShowRequest request = null;
        for (int page = 0; page < 3; page++) {
            request = manager.arrangeAd(page, "1");
            sources.add(request.getAdSource());
        }
        // With position "1", the third page goes to source 4, the video feed, where position "2"
        // gave the search ad.
        assertEquals(Arrays.asList(1, 1, 4), sources);
        NativeVideoAdView view = (NativeVideoAdView) viewOf(manager.getTemplateAd(request), activity());
        assertEquals("CSJ ad juhe_video_1", ((TextView) view.getChildAt(0)).getText().toString());
    }

    @Test
    public void searchAdsOpenTheirPageAndClosingItGrantsAdFreeTime() throws Exception {
        startOnServerRules();
        Activity activity = activity();
        SearchResultAdLoader search = (SearchResultAdLoader) manager.getPageAd("3_2");
        // The Activity and book id are set before createView; the id then appears as book_id in
        // the opened URL and as curpage_id in the report lines.
        search.attachActivity(activity);
        search.setBookId("1005");
        List<AdFreeRewardEvent> rewards = new ArrayList<>();
        Disposable subscription = EventBus.getInstance().ofType(AdFreeRewardEvent.class).subscribe(rewards::add);

        View view = search.createView(activity, new TemplateViewContainer(activity), new TemplateViewData());
        SearchAdView card = (SearchAdView) ((ViewGroup) view).getChildAt(0);
        TextView title = card.findViewById(R.id.tv_item_title);
        assertFalse(title.getText().toString().isEmpty());
        // Making the card visible and clicking its details button produce the report lines with
        // curpage_id=1005 that are counted below.
        card.onVisibilityChanged(View.VISIBLE);
        card.findViewById(R.id.bt_go_details).performClick();

        // The click starts the web page with its address in the "url" extra; its uc parameter must
        // end in ".search_" plus book_id, and st must be positive.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HttpUrl url = HttpUrl.parse(intent.getStringExtra("url"));
        assertTrue(url.queryParameter("uc").endsWith(".search_" + url.queryParameter("book_id")));
        assertTrue(Long.parseLong(url.queryParameter("st")) > 0);
        assertTrue(count("ggtc", "curpage_id=1005") >= 2);
        // Pressing back in the web page built from that intent is what grants the type 3 reward;
        // idle runs the posted work before the list is read.
        Robolectric.buildActivity(FishReaderWebViewActivity.class, intent).setup().get().onBackPressed();
        idle();
        subscription.dispose();

        assertEquals(1, rewards.size());
        assertEquals(3, rewards.get(0).getType());
    }

    @Test
    public void deprecatedFeedLoadersHandOutNativeAdsWithTheirImages() throws Exception {
        startOnServerRules();
        JuheNativeAdLoader juhe = new JuheNativeAdLoader();
        // Registering the loader under "juhe" lets getNativeAd resolve it from a request whose
        // loader name is "juhe".
        manager.putEntry("juhe", juhe);
        juhe.loadAds(Collections.singletonList("juhe_native_1"));
        TTReaderFeedAdLoader csj = new TTReaderFeedAdLoader();
        csj.initWithConfigSpaceIds(Collections.singletonList("csj_feed_1"));
        waitFor(() -> juhe.waitForLoad(false) && csj.waitForLoad(false));

        // The request is built by hand for page 0 with its loader name set directly, without going
        // through arrangeAd.
        AdShowRequest request = new AdShowRequest(0);
        request.setLoaderName("juhe");
        FeedNativeAd torchAd = manager.getNativeAd(request);
        FeedNativeAd csjAd = csj.getNativeAd();

        assertEquals("CSJ ad juhe_native_1", torchAd.getTitle());
        assertTrue(torchAd.hasTorchAd() && torchAd.getImage() != null);
        assertEquals("CSJ ad csj_feed_1", csjAd.getTitle());
        assertEquals("csj_feed_1", csjAd.getAdSpaceId());
        assertTrue(csjAd.getImage() != null);
    }

    /** The view a page shows for its template, put on screen. */
    private static View viewOf(PageTemplateView template, Activity activity) {
        TemplateViewContainer container = new TemplateViewContainer(activity);
        View view = template.getLoader().createView(activity, container, new TemplateViewData());
        container.addView(view);
        // Attaching the container to an Activity and then idling the looper lets layout and posted
        // callbacks, such as the show report, run before the caller checks.
        activity.setContentView(container);
        idle();
        return view;
    }

    private static int count(String event, String part) {
        int count = 0;
        for (String line : ReportUtils.getRecentEvents()) {
            // The space after the event name keeps "ggtc" from also matching lines that begin with
            // a longer name such as "ggtcpdsb"; an empty part matches any line of that event.
            if (line.startsWith(event + " ") && line.contains(part)) {
                count++;
            }
        }
        return count;
    }

    private void startOnServerRules() throws Exception {
        manager.init(RuntimeEnvironment.getApplication());
        // The keys are checked first, because loaders looked up before the served rules apply
        // would belong to the bundled strategies.
        waitFor(() -> keys().equals(SERVER_KEYS));
        waitFor(() -> ((Waitable) manager.getPageAd("1_12")).waitForLoad(false)
                && ((Waitable) manager.getPageAd("3_2")).waitForLoad(false));
    }

    private List<String> keys() {
        List<String> keys = new ArrayList<>();
        // With no config the list stays empty, so a waitFor on it keeps polling instead of
        // throwing.
        if (manager.getConfig() != null) {
            for (AdStrategy strategy : manager.getConfig().getStrategies()) {
                keys.add(strategy.getAdKey());
            }
        }
        return keys;
    }

    private static Activity activity() {
        // setup() takes the Activity through create, start and resume so it can host views and
        // start other activities.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
