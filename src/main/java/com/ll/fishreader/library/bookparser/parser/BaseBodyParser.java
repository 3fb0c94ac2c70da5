/*
 * Base for site parsers that turns an OkHttp response body into a string, keeping the raw bytes of
 * the most recently read URL in one static map shared by every subclass. Bytes are stored rather
 * than text, so each read can decode with its own charset, and clear() empties the map for all
 * subclasses at once.
 */
package com.ll.fishreader.library.bookparser.parser;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Body缓存加速
 */
public abstract class BaseBodyParser implements BookParser {
    private static final String KEY_PREFIX = "str_body_";
    private static final int MAX_CACHE_SIZE = 1;

    /**
     * Body缓存，条目数超过MAX_CACHE_SIZE时移除最旧的条目
     */
    @SuppressWarnings("serial")
    private static Map<String, byte[]> bodyCache = new LinkedHashMap<String, byte[]>(MAX_CACHE_SIZE) {

        // Runs after each put: when the map reaches two entries the eldest is dropped, so reading
        // URL A and then URL B leaves only B's bytes.
        @Override
        protected boolean removeEldestEntry(Map.Entry entry) {
            return size() > MAX_CACHE_SIZE;
        }
    };

    public String readBody(Response response) {
        return this.readBody(response, Charset.defaultCharset());
    }

    /**
     * 获取缓存body
     *
     * @param response response
     * @return 解析后body字符串
     */
    public String readBody(Response response, Charset charset) {
        if (response == null) {
            return null;
        }
        if (charset == null) {
            charset = Charset.defaultCharset();
        }
        // The key is the full URL including its query, so two pages that differ only by query are
        // cached separately.
        String key = KEY_PREFIX + response.request().url().toString();
        if (bodyCache.containsKey(key)) {
            byte[] bodyBytes = bodyCache.get(key);
            return new String(bodyBytes, charset);
        } else {
            try {
                // peekBody copies the whole body without consuming it, so the response stays
                // readable and can still be closed by whoever owns it.
                byte[] bodyBytes = response.peekBody(Long.MAX_VALUE).bytes();
                bodyCache.put(key, bodyBytes);
                return new String(bodyBytes, charset);
            } catch (Throwable t) {
                // Any read failure ends in null rather than an exception, so callers get null for
                // both a failed read and a null response.
                t.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public void clear() {
        bodyCache.clear();
    }

}
