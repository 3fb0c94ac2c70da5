package com.ll.fishreader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    /** Whole days from start to end, both "yyyy-MM-dd"; negative when end comes first. */
    public static int daysBetween(String start, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long diff = format.parse(end).getTime() - format.parse(start).getTime();
        return (int) TimeUnit.MILLISECONDS.toDays(diff);
    }
}
