/*
 * Pairs each reading-menu and reading-settings-dialog element with two Android resource ids, one
 * for the day theme and one for the night theme, so a caller can style that element from a single
 * theme flag. Each constant stores its pair through the constructor, and getResoures picks one id
 * from the flag. The values are R ids, not resolved colors or drawables, so callers still resolve
 * them, for example with ContextCompat.getColor for the *_COLOR entries. Several entries share the
 * same pair of ids, so changing one shared resource restyles all of them.
 */
package com.ll.fishreader.widget.page;

import com.ll.paofureader.R;

public enum PageDayAndNightModule {
  /**
   * The four top-row buttons each have a *_BG_COLOR, *_TEXT_COLOR and *_COMPOUND_DRAWABLE entry,
   * and all the background entries use the same white and dark pair.
   */
  TOP_MENU_BG_COLOR(R.color.white, R.color.nb_read_menu_bg_dark),//背景
  READ_BACK(R.drawable.back, R.drawable.back_dark),//返回
  STORYTELLING_BG_COLOR(R.color.white, R.color.nb_read_menu_bg_dark),//讲书背景
  STORYTELLING_TEXT_COLOR(R.color.nb_read_menu_text_white,
      R.color.nb_read_menu_text_white_dark),//讲书字色
  STORYTELLING_COMPOUND_DRAWABLE(R.drawable.ic_read_menu_storytelling,
      R.drawable.ic_read_menu_storytelling_dark), //讲书图标
  CHAPTER_CACHE_BG_COLOR(R.color.white, R.color.nb_read_menu_bg_dark),//离线背景
  CHAPTER_CACHE_TEXT_COLOR(R.color.nb_read_menu_text_white,
      R.color.nb_read_menu_text_white_dark),//离线字色
  CHAPTER_CACHE_COMPOUND_DRAWABLE(R.drawable.ic_read_menu_cache,
      R.drawable.ic_read_menu_cache_dark),//离线图标
  MORE_SETTING_BG_COLOR(R.color.white, R.color.nb_read_menu_bg_dark),//更多背景
  MORE_SETTING_TEXT_COLOR(R.color.nb_read_menu_text_white,
      R.color.nb_read_menu_text_white_dark),//更多字色
  MORE_SETTING_COMPOUND_DRAWABLE(R.drawable.ic_read_menu_more,
      R.drawable.ic_read_menu_more_dark),//更多图标
  MORE_SETTING_LI_COMPOUND_DRAWABLE(R.drawable.ic_read_menu_more_bg,
      R.drawable.ic_read_menu_more_bg_dark),//更多图标背景
  NO_AD_BG_COLOR(R.color.white, R.color.nb_read_menu_bg_dark),//去广告背景
  NO_AD_TEXT_COLOR(R.color.nb_read_menu_text_white,
      R.color.nb_read_menu_text_white_dark),//去广告字色
  NO_AD_COMPOUND_DRAWABLE(R.drawable.ic_read_menu_no_ad,
      R.drawable.ic_read_menu_no_ad_dark),//去广告图标
  BRIEF_BG_COLOR(R.color.white, R.color.nb_read_menu_bg_dark),//简介背景
  BRIEF_TEXT_COLOR(R.color.nb_read_menu_text_white,
      R.color.nb_read_menu_text_white_dark),//简介字色
  BRIEF_COMPOUND_DRAWABLE(R.drawable.ic_read_menu_brief,
      R.drawable.ic_read_menu_brief_dark),//简介图标
  REPORT_ERROR_BG_COLOR(R.color.white, R.color.nb_read_menu_bg_dark),//报错背景
  REPORT_ERROR_TEXT_COLOR(R.color.nb_read_menu_text_white,
      R.color.nb_read_menu_text_white_dark),//报错字色
  REPORT_ERROR_COMPOUND_DRAWABLE(R.drawable.ic_read_menu_reporterror,
      R.drawable.ic_read_menu_reporterror_dark),//报错图标
  /**
   * Unlike the top-menu backgrounds, the bottom menu uses nb_read_menu_bg rather than white in day
   * mode, with the same dark color at night.
   */
  BOTTOM_MENU_BG_COLOR(R.color.nb_read_menu_bg, R.color.nb_read_menu_bg_dark),//底部背景
  PRE_CHAPTER_DRAWABLE(R.drawable.ic_pre_chapter, R.drawable.ic_pre_chapter_dark),//上一章
  NEXT_CHAPTER_DRAWABLE(R.drawable.ic_next_chapter, R.drawable.ic_next_chapter_dark),//下一章
  /**
   * The chapter slider and both dialog sliders share seekbar_bg and its dark variant, but this
   * thumb uses seekbar_thumb_normal in day mode while the dialog thumbs use seekbar_thumb.
   */
  CHAPTER_PROGRESS_DRAWABLE(R.drawable.seekbar_bg, R.drawable.seekbar_bg_dark),//进度条颜色
  CHAPTER_PROGRESS_THUMB(R.drawable.seekbar_thumb_normal,
      R.drawable.seekbar_thumb_dark),//进度条thumb
  CATEGORY_TEXT_COLOR(R.color.nb_read_menu_text, R.color.nb_read_menu_text_white_dark),//目录字色
  CATEGORY_COMPOUND_DRAWABLE(R.drawable.ic_read_menu_category,
      R.drawable.ic_read_menu_category_dark),//目录图标
  NIGHT_MODE_TEXT_COLOR(R.color.nb_read_menu_text, R.color.nb_read_menu_text_white_dark),//夜间字色
  /**
   * The night value here is a different icon, ic_read_menu_morning, rather than a _dark copy of
   * the day icon, so this entry swaps the picture as well as its tint.
   */
  NIGHT_MODE_COMPOUND_DRAWABLE(R.drawable.ic_read_menu_night,
      R.drawable.ic_read_menu_morning),//夜间图标
  SETTING_TEXT_COLOR(R.color.nb_read_menu_text, R.color.nb_read_menu_text_white_dark),//设置颜色
  SETTING_COMPOUND_DRAWABLE(R.drawable.ic_read_menu_font,
      R.drawable.ic_read_menu_font_dark),//设置图标
  SHUQUAN_TEXT_COLOR(R.color.nb_read_menu_text, R.color.nb_read_menu_text_white_dark),// 书券颜色
  SHUQUAN_COMPOUND_DRAWABLE(R.drawable.ic_read_menu_shuquan,
      R.drawable.ic_read_menu_shuquan_dark),// 图标
  READ_TV_CHAPTER_TEXT_COLOR(R.color.nb_read_menu_slide_text,
      R.color.nb_read_menu_slide_text_dark),//标题颜色
  ORDER_TEXT_COLOR(R.color.nb_read_menu_slide_text, R.color.nb_read_menu_slide_text_dark),//正序颜色
  ORDER_TEXT_DESC_DRAWABLE(R.drawable.read_chapters_desc,
      R.drawable.read_chapters_desc_dark),//倒序图标
  ORDER_TEXT_ASC_DRAWABLE(R.drawable.read_chapters_asc,
      R.drawable.read_chapters_asc_dark),//正序图标
  DIALOG_READ_SETTING_BG_COLOR(R.color.nb_read_menu_bg, R.color.dialog_read_dark),//对话框背景
  DIALOG_READ_SETTING_TEXT_COLOR(R.color.dialog_read_menu_text,
      R.color.dialog_read_menu_text_dark),//对话框字色
  DIALOG_READ_SETTING_LINE_COLOR(R.color.dialog_read_menu_line,
      R.color.dialog_read_menu_line_dark),//对话框分割线
  DIALOG_READ_SETTING_BRIGHTNESS_MINUS_DRAWABLE(R.drawable.ic_brightness_minus,
      R.drawable.ic_brightness_minus_dark),//对话框减少亮度,
  DIALOG_READ_SETTING_BRIGHTNESS_PLUS_DRAWABLE(R.drawable.ic_brightness_plus,
      R.drawable.ic_brightness_plus_dark),//对话框增加亮度
  DIALOG_READ_SETTING_BRIGHTNESS_PROGRESS_DRAWABLE(R.drawable.seekbar_bg,
      R.drawable.seekbar_bg_dark),//对话框亮度进度条背景
  DIALOG_READ_SETTING_BRIGHTNESS_THUMB_DRAWABLE(R.drawable.seekbar_thumb,
      R.drawable.seekbar_thumb_dark),//对话框亮度进度条thumb
  DIALOG_READ_SETTING_FONT_MINUS_DRAWABLE(R.drawable.ic_font_minus,
      R.drawable.ic_font_minus_dark), //对话框减少字体大小
  DIALOG_READ_SETTING_FONT_PLUS_DRAWABLE(R.drawable.ic_font_plus,
      R.drawable.ic_font_plus_dark),//对话框增加字体
  DIALOG_READ_SETTING_FONT_PROGRESS_DRAWABLE(R.drawable.seekbar_bg,
      R.drawable.seekbar_bg_dark),// 对话框字体进度条背景
  /**
   * The trailing comma before the semicolon is legal Java and ends the constant list.
   */
  DIALOG_READ_SETTING_FONT_THUMB_DRAWABLE(R.drawable.seekbar_thumb,
      R.drawable.seekbar_thumb_dark),;//对话框字体进度条thumb

  /**
   * Set once per constant in the constructor and only read through getResoures.
   */
  private int dayResources;
  private int nightResources;

  /**
   * Returns nightResources when the flag is true and dayResources otherwise; for example,
   * TOP_MENU_BG_COLOR gives R.color.nb_read_menu_bg_dark for true and R.color.white for false.
   */
  public int getResoures(boolean isNightTheme) {
    return isNightTheme ? nightResources : dayResources;
  }

  /**
   * Enum constructors are implicitly private, and the argument order is day id first, then night
   * id.
   */
  PageDayAndNightModule(int dayResource, int nightResources) {
    this.dayResources = dayResource;
    this.nightResources = nightResources;
  }
}
