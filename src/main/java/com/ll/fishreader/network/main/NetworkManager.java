/*
 * One shared instance owns a lazily built OkHttpClient and a Retrofit. The client has 15-second
 * timeouts and a cookie jar backed by CookieManager. The Retrofit wraps a copy of that client with
 * three interceptors: the current-server rewrite, signing, and the envelope code check. Every
 * static getter and every create variant goes through the same retrofit(), so book, task and app
 * services differ only by their interfaces. client() and retrofit() are synchronized on the
 * instance, so concurrent first calls build one client and one Retrofit.
 */
package com.ll.fishreader.network.main;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ll.fishreader.network.main.interceptor.ResponseCodeInterceptor;
import com.ll.fishreader.network.main.interceptor.SignatureInterceptor;
import com.ll.fishreader.utils.UrlConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the HTTP client and the Retrofit services of the app's server. Every base URL comes from
 * {@link UrlConfig#getServerUrl()}; the Retrofit instance is rebuilt when that setting changes, and
 * each request is pointed at the current server, so services created earlier keep working.
 * Cookies (the sign-in session) live in the WebView CookieManager, shared with the web pages.
 */
public class NetworkManager {
    private static final int TIMEOUT_SECONDS = 15;
    private static final NetworkManager INSTANCE = new NetworkManager();

    /**
     * The base client, without the server interceptors. It is built once and handed as is to
     * getHttpClient callers.
     */
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    /**
     * The base URL the current retrofit was built with, compared on each call to detect a changed
     * setting.
     */
    private String retrofitBaseUrl;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public static OkHttpClient getHttpClient() {
        return INSTANCE.client();
    }

    public static Retrofit getBookRetrofit() {
        return INSTANCE.retrofit();
    }

    /**
     * Returns the same instance as getBookRetrofit and getAppHttpRetrofit.
     */
    public static Retrofit getTaskRetrofit() {
        return INSTANCE.retrofit();
    }

    public static Retrofit getAppHttpRetrofit() {
        return INSTANCE.retrofit();
    }

    /**
     * Creates the service on the Retrofit current at this moment. If the setting changes later,
     * its requests still reach the new host through toCurrentServer.
     */
    public <T> T create(Class<T> service) {
        return retrofit().create(service);
    }

    public <T> T createApi(Class<T> service) {
        return create(service);
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    private synchronized OkHttpClient client() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .cookieJar(new WebViewCookieJar())
                    .build();
        }
        return httpClient;
    }

    private synchronized Retrofit retrofit() {
        String baseUrl = UrlConfig.getServerUrl();
        // For example, if the setting moves from host A to host B, the URL no longer equals
        // retrofitBaseUrl, so a new Retrofit is built on B. Services created on A keep their old
        // Retrofit, and toCurrentServer rewrites their host.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            // newBuilder copies the timeouts and cookie jar of the base client, so these
            // interceptors apply only to server calls and not to getHttpClient users. The response
            // check, added last, is innermost: it sees the answer first, and its exception passes
            // up through the other two.
            OkHttpClient serverClient = client().newBuilder()
                    .addInterceptor(NetworkManager::toCurrentServer)
                    .addInterceptor(new SignatureInterceptor())
                    .addInterceptor(new ResponseCodeInterceptor())
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(serverClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    /** Sends the request to the scheme, host and port the setting names now. */
    private static Response toCurrentServer(Interceptor.Chain chain) throws IOException {
        // Parsed on every request, so a setting change takes effect on the next call. HttpUrl.get
        // throws IllegalArgumentException when the setting is not an http or https URL.
        HttpUrl server = HttpUrl.get(UrlConfig.getServerUrl());
        HttpUrl url = chain.request().url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }

    /** Keeps OkHttp's cookies in the WebView CookieManager, which logout clears. */
    private static class WebViewCookieJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            CookieManager manager = CookieManager.getInstance();
            for (Cookie cookie : cookies) {
                // Each cookie is stored under the full request URL in its Set-Cookie string form.
                manager.setCookie(url.toString(), cookie.toString());
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            // CookieManager gives one header such as "a=1; b=2". It is split on semicolons and
            // each pair is parsed back for this URL; a pair that Cookie.parse rejects is skipped,
            // and a null or empty header gives no cookies.
            String header = CookieManager.getInstance().getCookie(url.toString());
            if (!TextUtils.isEmpty(header)) {
                for (String pair : header.split(";")) {
                    Cookie cookie = Cookie.parse(url, pair.trim());
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
            }
            return cookies;
        }
    }
}
