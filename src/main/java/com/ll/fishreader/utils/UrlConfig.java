package com.ll.fishreader.utils;

/**
 * Addresses of the app's server and its web pages. Every one of them comes from the one setting below,
 * the system property {@code fishreader.server}, which points at the server on this machine.
 */
public final class UrlConfig {
    public static final String SERVER_PROPERTY = "fishreader.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8642/";

    private UrlConfig() {
    }

    /** Base URL of the app's server, ending with a slash. */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getFindUrl() {
        return getServerUrl() + "page/find";
    }

    public static String getWelfareUrl() {
        return getServerUrl() + "page/welfare";
    }

    public static String getDiscoverUrl() {
        return getServerUrl() + "page/discover";
    }

    public static String getErrorReportUrl() {
        return getServerUrl() + "page/feedback";
    }

    public static String getDropBookUrl() {
        return getServerUrl() + "page/dropbook";
    }
}
