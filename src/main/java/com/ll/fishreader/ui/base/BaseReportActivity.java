package com.ll.fishreader.ui.base;

import android.support.v7.app.AppCompatActivity;

import com.ll.fishreader.utils.ReportUtils;

import java.util.HashMap;

/**
 * Reports the page: "&lt;page&gt;_show" when it comes to the front, "&lt;page&gt;_time" with the seconds
 * it stayed there when it leaves.
 */
public class BaseReportActivity extends AppCompatActivity {
    private long resumedAt;

    protected String getCurPageName() {
        return getClass().getSimpleName();
    }

    /** Attributes of the show report. */
    protected void appendReportParams(HashMap<String, String> reportParams) {
    }

    /** Attributes of the time report. */
    protected void appendCountShowTimeAttrs(HashMap<String, String> additionalAttrs) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedAt = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        appendReportParams(params);
        ReportUtils.count(this, getCurPageName() + "_show", params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("duration", String.valueOf((System.currentTimeMillis() - resumedAt) / 1000));
        appendCountShowTimeAttrs(attrs);
        ReportUtils.count(this, getCurPageName() + "_time", attrs);
    }
}
