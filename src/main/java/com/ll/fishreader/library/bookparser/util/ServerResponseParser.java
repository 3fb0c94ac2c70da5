/*
 * Turns an OkHttp response into its JSON data payload, and returns null whenever the HTTP status,
 * body, server code or data field is unusable. parseResponse reads and closes the body, and the
 * two public methods then take data as an object or as an array.
 */
package com.ll.fishreader.library.bookparser.util;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseParser {

  public static JSONObject parseDataObject(Response response) {
    try {
      JSONObject json = parseResponse(response);
      if (json == null) {
        return null;
      }
      JSONObject data = json.optJSONObject("data");
      if (data == null) {
        // A missing or wrongly typed data field is thrown, logged and turned into null like any
        // other failure.
        throw new RuntimeException("server data is empty!");
      }
      return data;
    } catch (Exception e) {
      BookLog.logError("error!", e);
      return null;
    }
  }

  public static JSONArray parseDataArray(Response response) {
    try {
      JSONObject json = parseResponse(response);
      if (json == null) {
        return null;
      }
      JSONArray data = json.optJSONArray("data");
      if (data == null) {
        throw new RuntimeException("server data is empty!");
      }
      return data;
    } catch (Exception e) {
      BookLog.logError("error!", e);
      return null;
    }
  }

  private static JSONObject parseResponse(Response response) {
    try {
      if (!response.isSuccessful()) {
        return null;
      }

      if (response.body() == null) {
        return null;
      }
      JSONObject json = new JSONObject(response.body().string());
      // The status code is read from code, otherwise from error_code, which defaults to 0. A body
      // with neither key therefore counts as success, while {"code": 5} is rejected.
      int code = json.optInt("code", Integer.MIN_VALUE);
      if(code == Integer.MIN_VALUE) {
        code = json.optInt("error_code");
      }
      if (code != 0) {
        throw new RuntimeException("server code error!" + code);
      }
      return json;
    } catch (IOException e) {
      BookLog.logError("error fetching server data!", e);
    } catch (JSONException e) {
      BookLog.logError("error parsing server data!", e);
    } catch (Exception e) {
      BookLog.logError("error!", e);
    } finally {
      // Closing in finally releases the response on every path, including the early returns.
      if (response != null) {
        response.close();
      }
    }
    return null;
  }
}
