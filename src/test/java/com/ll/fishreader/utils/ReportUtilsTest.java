/*
 * Checks that each static entry point of ReportUtilsProxy in the parser library lands in
 * ReportUtils, by reading the list of recent events that ReportUtils records. Other code in the
 * same process may already have recorded events, so the test counts them first. It then expects
 * six new entries in call order, each formatted from the event name and its arguments.
 */
package com.ll.fishreader.utils;

import android.content.Context;

import com.ll.fishreader.library.bookparser.util.ReportUtilsProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilsTest {

    /** The parser library reaches ReportUtils only by reflection, by exact static signatures. */
    @Test
    public void everyReportOfTheParserLibraryReachesReportUtils() {
        Context context = RuntimeEnvironment.getApplication();
        // Indices below are offset from this size: with 2 earlier events, the count call's entry
        // sits at index 2 and the error entry at index 7.
        int before = ReportUtils.getRecentEvents().size();
        HashMap<String, String> params = new HashMap<>();
        params.put("book_id", "b1");

        ReportUtilsProxy.count(context, "p_count");
        ReportUtilsProxy.countInt(context, "p_int", 3);
        ReportUtilsProxy.countStrings(context, "p_strings", "k", "v");
        ReportUtilsProxy.countStringInt(context, "p_string_int", "k", 4);
        ReportUtilsProxy.countMap(context, "p_map", params);
        ReportUtilsProxy.reportError(context, "p_error", "boom");

        List<String> events = ReportUtils.getRecentEvents();
        // One new entry per proxy call, in the order the calls were made.
        assertEquals(before + 6, events.size());
        assertEquals("p_count", events.get(before));
        assertEquals("p_int value=3", events.get(before + 1));
        assertEquals("p_strings k=v", events.get(before + 2));
        assertEquals("p_string_int k=4", events.get(before + 3));
        assertEquals("p_map {book_id=b1}", events.get(before + 4));
        assertEquals("error:p_error boom", events.get(before + 5));
    }
}
