package com.ll.fishreader.library.bookparser.net;

import java.util.concurrent.TimeUnit;

import okhttp3.ab;
import okhttp3.e;
import okhttp3.z;

public class HttpClientHolder {
  /**
   * Built eagerly when the class loads, so every caller shares one client.
   */
  private static HttpClientHolder instance = new HttpClientHolder();

  private z client;

  private HttpClientHolder() {
    client = new z.a()
        .b(15, TimeUnit.SECONDS)
        .c(15, TimeUnit.SECONDS)
        .d(15, TimeUnit.SECONDS)
        .c(true)
        .c();
  }

  public static HttpClientHolder getInstance() {
    return instance;
  }

  public e newCall(ab request){
     return client.a(request);
  }
}
