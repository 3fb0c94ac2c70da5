package com.ll.fishreader.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and text formatting for the reader and the shelf.
 */
public class DateFormatter {
    private static final char FULL_WIDTH_SPACE = '\u3000';

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A parse failure gives the epoch, so any dated value counts as newer. */
    public static Date parseDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    /** A chapter title as shown on the page: trimmed, never null. */
    public static String format(String title, Context context) {
        return title == null ? "" : title.trim();
    }

    public static String formatTitle(String title, Context context) {
        return format(title, context);
    }

    /** Turns the leading half-width indent of a paragraph into full-width spaces. */
    public static String formatContent(String paragraph) {
        int i = 0;
        while (i < paragraph.length() && paragraph.charAt(i) == ' ') {
            i++;
        }
        StringBuilder sb = new StringBuilder(paragraph.length());
        for (int k = 0; k < i; k++) {
            sb.append(FULL_WIDTH_SPACE);
        }
        return sb.append(paragraph, i, paragraph.length()).toString();
    }

    public static String getString(int resId) {
        return AppUtils.getContext().getString(resId);
    }
}
