/*
 * Holds one eagerly built OkHttpClient that every caller shares, with 15-second connect, read and
 * write timeouts and retry on connection failure. newCall only creates the call; the caller must
 * execute it.
 */
package com.ll.fishreader.library.bookparser.net;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClientHolder {
  private static HttpClientHolder instance = new HttpClientHolder();

  private OkHttpClient client;

  private HttpClientHolder() {
    client = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build();
  }

  public static HttpClientHolder getInstance() {
    return instance;
  }

  public Call newCall(Request request){
     return client.newCall(request);
  }
}
