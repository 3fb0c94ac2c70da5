/*
 * Keeps the site parser configuration in a process-wide cache, fetching it from the server and
 * building it from JSON. The eagerly created singleton starts a background load on construction.
 * Every getConfig() call, including those from CommonWebParser's accepts() and parse(), returns
 * the cached config. When none exists or it is over an hour old, the call first fetches and builds
 * a new one. Since getConfig() is synchronized, callers wait for any fetch in progress.
 */
package com.ll.fishreader.library.bookparser.parser.web.config;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ll.fishreader.library.bookparser.api.ApiRequests;
import com.ll.fishreader.library.bookparser.net.HttpClientHolder;
import com.ll.fishreader.library.bookparser.util.BookLog;
import com.ll.fishreader.library.bookparser.util.ServerResponseParser;

public class ParserConfigRepository {

    /**
     * 1 * 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final long REFRESH_INTERVAL_MS = 1 * 60 * 60 * 1000L;

    private static ParserConfigRepository INSTANCE = new ParserConfigRepository();

    private ParserConfig cachedConfig;
    /**
     * Wall-clock time of the last successful build; it stays 0 until one succeeds, while
     * cachedConfig is still null.
     */
    private long lastLoadTime;

    private ParserConfigRepository() {
        // load the config asynchronously
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                getConfig();
            }
        });
    }

    public static ParserConfigRepository getInstance() {
        return INSTANCE;
    }


    /**
     * Blocks on a network call while holding the lock. A failed fetch or build keeps the config
     * loaded before (null if there is none), and the next call tries again.
     */
    public synchronized ParserConfig getConfig() {
        if (cachedConfig == null || shouldRefresh()) {
            ParserConfig config = buildConfig(fetchRemoteConfig());
            if (config != null) {
                cachedConfig = config;
                lastLoadTime = System.currentTimeMillis();
            }
        }
        return cachedConfig;
    }

    private JSONObject fetchRemoteConfig() {
        Request req = ApiRequests.buildConfigRequest();
        try {
            JSONArray resJsonArray = ServerResponseParser.parseDataArray(HttpClientHolder.getInstance().newCall(req).execute());
            // Only the first element of the response's data array is used. An empty or missing
            // array gives null, as does any network or parse exception.
            return resJsonArray != null ? resJsonArray.optJSONObject(0) : null;
        } catch (Exception e) {
            BookLog.logError("[ParserConfigRepository] Failed to load config from cloud!", e);
        }
        return null;
    }


    private ParserConfig buildConfig(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            ParserConfig parserConfig = new ParserConfig();
            JSONObject jsonMeta = json.optJSONObject("meta_data");
            // A config without meta_data or without a web_parser array is rejected whole, so the
            // previously cached config stays.
            if (jsonMeta == null) return null;
            VersionInfo versionInfo = new VersionInfo();
            versionInfo.setVersion(jsonMeta.optInt("ver", -1));
            parserConfig.setMeta(versionInfo);
            JSONArray jsonRules = json.optJSONArray("web_parser");
            if (jsonRules == null) return null;
            List<ParserRule> rules = new ArrayList<>();
            for (int i = 0; i < jsonRules.length(); i++) {
                // getJSONObject throws if an element is not an object, and the outer catch then
                // discards the whole config, not just this rule.
                JSONObject jsonRule = jsonRules.getJSONObject(i);
                String host = jsonRule.optString("host");
                if (TextUtils.isEmpty(host)) continue;
                // optString returns "" when the key is missing, and CommonWebParser's
                // Charset.forName rejects that value.
                String charset = jsonRule.optString("charset");
                ParserRule rule = new ParserRule();
                rule.setHost(host);
                rule.setCharset(charset);
                // parse title config
                JSONObject jsonTitle = jsonRule.optJSONObject("title");
                if (jsonTitle != null) {
                    TitleConfig title = new TitleConfig();
                    title.setSelector(jsonTitle.optString("selector"));
                    JSONArray jsonRepArr = jsonTitle.optJSONArray("replace_all");
                    if (jsonRepArr != null) {
                        Map<String, String> repAll = new HashMap<>(jsonRepArr.length());
                        for (int j = 0; j < jsonRepArr.length(); j++) {
                            JSONObject jsonRep = jsonRepArr.getJSONObject(j);
                            // Entries without a target are dropped, a missing replace becomes the
                            // empty string, and a repeated target keeps the last replacement.
                            String target = jsonRep.optString("target", null);
                            if (target != null) {
                                repAll.put(target, jsonRep.optString("replace", ""));
                            }
                        }
                        title.setReplaceAll(repAll);
                    }
                    rule.setTitle(title);
                }
                // parse body config
                JSONObject jsonBody = jsonRule.optJSONObject("body");
                if (jsonBody != null) {
                    BodyConfig body = new BodyConfig();
                    body.setSelector(jsonBody.optString("selector"));
                    JSONArray jsonRepArr = jsonBody.optJSONArray("replace_all");
                    if (jsonRepArr != null) {
                        Map<String, String> repAll = new HashMap<>(jsonRepArr.length());
                        for (int j = 0; j < jsonRepArr.length(); j++) {
                            JSONObject jsonRep = jsonRepArr.getJSONObject(j);
                            String target = jsonRep.optString("target", null);
                            if (target != null) {
                                repAll.put(target, jsonRep.optString("replace", ""));
                            }
                        }
                        body.setReplaceAll(repAll);
                    }
                    rule.setBody(body);
                }
                // add to rules
                rules.add(rule);
            }
            // An empty web_parser array still yields a valid config with no rules, which replaces
            // the cache and matches no host.
            parserConfig.setRules(rules);
            return parserConfig;
        } catch (Exception e) {
            BookLog.logError("[ParserConfigRepository] Error  generateConfig!", e);
        }
        return null;
    }

    private boolean shouldRefresh() {
        // abs() also triggers a refresh when the clock has moved back more than an hour. Example:
        // a load at 10,000,000 ms and a call at 13,600,001 ms differ by 3,600,001, which exceeds
        // the interval, so the config is rebuilt.
        return Math.abs(System.currentTimeMillis() - lastLoadTime) > REFRESH_INTERVAL_MS;
    }
}
