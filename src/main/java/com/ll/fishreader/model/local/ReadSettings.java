/*
 * Reads and writes the reader's settings as single SharedPrefs entries, one key per setting, each
 * with a default used until something is stored. Enum settings are stored as their ordinal and
 * read back by indexing values(), so the constants' order in PageStyle, PageMode and PageWakeTime
 * is part of the stored format. No state is held here besides the singleton; every call goes
 * straight to the preferences.
 */
package com.ll.fishreader.model.local;

import com.ll.fishreader.utils.DensityUtils;
import com.ll.fishreader.utils.SharedPrefs;
import com.ll.fishreader.widget.page.PageMode;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.PageWakeTime;

/**
 * The reader's settings, kept in the app's preferences. getTheme is getPageStyle, and saveStyle
 * is setPageStyle; the page style is always a day style, NIGHT is never stored.
 */
public class ReadSettings {
    private static final String KEY_NIGHT_MODE = "read_night_mode";
    private static final String KEY_NAV_BAR = "read_nav_bar";
    private static final String KEY_AUTO_BRIGHTNESS = "read_auto_brightness";
    private static final String KEY_BRIGHTNESS = "read_brightness";
    private static final String KEY_PAGE_STYLE = "read_page_style";
    private static final String KEY_CHAPTER_DESC = "read_chapter_desc";
    private static final String KEY_VOLUME_TURN_PAGE = "read_volume_turn_page";
    private static final String KEY_PAGE_MODE = "read_page_mode";
    private static final String KEY_SCREEN_OFF_TIME = "read_screen_off_time";
    private static final String KEY_COVER_SHOWN = "read_cover_shown";
    /**
     * Renaming any key makes values already stored under the old name unreachable, and the default
     * returns.
     */
    private static final String KEY_FONT_SIZE = "read_font_size";

    private static volatile ReadSettings instance;

    public static ReadSettings getInstance() {
        if (instance == null) {
            synchronized (ReadSettings.class) {
                if (instance == null) {
                    instance = new ReadSettings();
                }
            }
        }
        return instance;
    }

    private ReadSettings() {
    }

    /**
     * Looked up on each call rather than kept in a field, so constructing the singleton touches no
     * preferences.
     */
    private SharedPrefs prefs() {
        return SharedPrefs.getInstance();
    }

    public boolean isNightMode() {
        return prefs().getBoolean(KEY_NIGHT_MODE, false);
    }

    public void setNightMode(boolean nightMode) {
        prefs().putBoolean(KEY_NIGHT_MODE, nightMode);
    }

    public boolean hasNavBar() {
        return prefs().getBoolean(KEY_NAV_BAR, false);
    }

    public boolean isAutoBrightness() {
        // Auto brightness is on until the user turns it off; getBrightness only matters when this
        // is false.
        return prefs().getBoolean(KEY_AUTO_BRIGHTNESS, true);
    }

    public void setAutoBrightness(boolean autoBrightness) {
        prefs().putBoolean(KEY_AUTO_BRIGHTNESS, autoBrightness);
    }

    /**
     * The reader's own brightness, 0-255.
     */
    public int getBrightness() {
        // 128 is the middle of the 0-255 range.
        return prefs().getInt(KEY_BRIGHTNESS, 128);
    }

    public void setBrightness(int brightness) {
        // Stored as given; the 0-255 range is not enforced here.
        prefs().putInt(KEY_BRIGHTNESS, brightness);
    }

    public PageStyle getPageStyle() {
        // The stored int is an ordinal: with no value stored it is BG_0's, and moving constants in
        // PageStyle changes which style an existing number means.
        return PageStyle.values()[prefs().getInt(KEY_PAGE_STYLE, PageStyle.BG_0.ordinal())];
    }

    public PageStyle getTheme() {
        return getPageStyle();
    }

    public void setPageStyle(PageStyle pageStyle) {
        // Night mode is its own flag under KEY_NIGHT_MODE, so ignoring NIGHT here keeps the stored
        // style the day style chosen last; null is ignored too.
        if (pageStyle == null || pageStyle == PageStyle.NIGHT) {
            return;
        }
        prefs().putInt(KEY_PAGE_STYLE, pageStyle.ordinal());
    }

    public void saveStyle(PageStyle pageStyle) {
        setPageStyle(pageStyle);
    }

    public boolean isChapterDesc() {
        return prefs().getBoolean(KEY_CHAPTER_DESC, false);
    }

    public void setChapterDesc(boolean chapterDesc) {
        prefs().putBoolean(KEY_CHAPTER_DESC, chapterDesc);
    }

    public boolean isVolumeKeyPageTurn() {
        return prefs().getBoolean(KEY_VOLUME_TURN_PAGE, false);
    }

    public PageMode getPageMode() {
        // Same ordinal scheme as the page style, defaulting to SIMULATION.
        return PageMode.values()[prefs().getInt(KEY_PAGE_MODE, PageMode.SIMULATION.ordinal())];
    }

    public void setPageMode(PageMode pageMode) {
        // pageMode must not be null; unlike setPageStyle there is no guard before ordinal().
        prefs().putInt(KEY_PAGE_MODE, pageMode.ordinal());
    }

    public PageWakeTime getScreenOffTime() {
        // Defaults to MINUTE_5; stored as an ordinal like the other enums.
        return PageWakeTime.values()[prefs().getInt(KEY_SCREEN_OFF_TIME, PageWakeTime.MINUTE_5.ordinal())];
    }

    public boolean isCoverShown() {
        return prefs().getBoolean(KEY_COVER_SHOWN, false);
    }

    /**
     * The text size in pixels.
     */
    public int getFontSize() {
        // The default converts 18 sp to pixels with the current density, while a stored value is
        // used as the pixel count it was saved as.
        return prefs().getInt(KEY_FONT_SIZE, DensityUtils.sp(18));
    }

    public void setFontSize(int fontSize) {
        // Takes pixels, the same unit getFontSize returns.
        prefs().putInt(KEY_FONT_SIZE, fontSize);
    }
}
