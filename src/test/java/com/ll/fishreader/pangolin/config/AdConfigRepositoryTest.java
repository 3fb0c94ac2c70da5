/*
 * Fetches the ad rules from a local StubServer, whose address reaches AdConfigRepository only
 * through the UrlConfig property set before each test, and checks the second rule: GDT with a
 * daily cap of 20, its second position id and show-position key "12". blockingGet waits for the
 * single result on the test thread, and teardown clears the property again.
 */
package com.ll.fishreader.pangolin.config;

import com.ll.fishreader.utils.UrlConfig;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdConfigRepositoryTest {
    private final StubServer server = new StubServer();

    @Before
    public void startServer() throws Exception {
        System.setProperty(UrlConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    @Test
    public void fetchesTheAdRulesFromTheServerNamedBySetting() {
        List<AdConfig> rules = new AdConfigRepository().fetchAds().blockingGet();

        // All five served rules come back here, GDT included; the manager test sees only four
        // strategies.
        assertEquals(5, rules.size());
        AdConfig gdt = rules.get(1);
        assertEquals(AdConfig.GDT, gdt.getAdId());
        assertEquals(20, gdt.getDayShowTimes());
        assertEquals("gdt_reader_2", gdt.getPosIds().get(1));
        assertEquals("12", gdt.getShowPosTypeKey());
    }
}
