package com.ll.fishreader.widget.page;

import android.support.annotation.ColorRes;

import com.ll.paofureader.R;

/**
 * The page colours: the day styles the reader can choose, and NIGHT, which night mode applies
 * without storing it as the chosen style.
 */
public enum PageStyle {
    BG_0(R.color.nb_read_bg_1, R.color.nb_read_font_1),
    BG_1(R.color.nb_read_bg_2, R.color.nb_read_font_2),
    BG_2(R.color.nb_read_bg_3, R.color.nb_read_font_3),
    BG_3(R.color.nb_read_bg_4, R.color.nb_read_font_4),
    BG_4(R.color.nb_read_bg_5, R.color.nb_read_font_5),
    NIGHT(R.color.nb_read_bg_night, R.color.nb_read_font_night);

    private final int bgColor;
    private final int fontColor;

    PageStyle(@ColorRes int bgColor, @ColorRes int fontColor) {
        this.bgColor = bgColor;
        this.fontColor = fontColor;
    }

    @ColorRes
    public int getBgColor() {
        return bgColor;
    }

    @ColorRes
    public int getFontColor() {
        return fontColor;
    }
}
