/*
 * Holds integer identifiers for array resources, which code fetches with Resources methods such as
 * getStringArray, getIntArray or obtainTypedArray. Only the identifiers live here; each array's
 * contents, length and element type sit in the packaged resources, so a caller must pick the
 * getter that matches how that array was defined.
 */
package com.htc.lockscreen;

/**
 * Constants only; an instance would carry no state.
 */
public final class R$array {
  /**
   * Values are not sorted by name: the 45 entries fill 2131492864 through 2131492908 with no gaps,
   * yet this first field sits at 2131492887 while default_wallpaper_items holds the lowest number.
   */
  public static final int HtcDeviceDefault = 2131492887;
  public static final int autocompletetextview_backgrounds = 2131492888;
  public static final int categoryFourProgressBarArray = 2131492889;
  public static final int categoryFour_color_table = 2131492890;
  public static final int categoryOneProgressBarArray = 2131492891;
  public static final int categoryOne_color_table = 2131492892;
  public static final int categoryThreeProgressBarArray = 2131492893;
  public static final int categoryThree_color_table = 2131492894;
  public static final int categoryTwoProgressBarArray = 2131492895;
  public static final int categoryTwo_color_table = 2131492896;
  public static final int click_vibration = 2131492877;
  public static final int color_table = 2131492897;
  public static final int common_am_pm_of_day = 2131492898;
  public static final int default_wallpaper_items = 2131492864;
  public static final int htc_Japanease_Holidays = 2131492899;
  public static final int htc_Japanease_Holidays_date = 2131492900;
  public static final int htc_LunarHolidays = 2131492878;
  public static final int htc_LunarHolidays_date = 2131492901;
  public static final int htc_SolarHolidays = 2131492879;
  public static final int htc_SolarHolidays_date = 2131492902;
  public static final int htc_mCnDays = 2131492880;
  public static final int htc_mCnDaysSmall = 2131492881;
  public static final int htc_mCnGans = 2131492882;
  public static final int htc_mCnMonths = 2131492883;
  public static final int htc_mCnZhis = 2131492884;
  public static final int htc_mCnZodiacs = 2131492885;
  public static final int htc_mSolarTerms = 2131492886;
  public static final int htc_weather_conditions = 2131492865;
  public static final int htcbutton_drawables = 2131492903;
  public static final int lockscreen_num_pad_klondike = 2131492866;
  public static final int masthead_click_vibration = 2131492904;
  public static final int multipleColorThemes = 2131492905;
  /**
   * The seven repeat_by_nth_* ids form one run, 2131492867 through 2131492873, ordered fri, mon,
   * sat, sun, thurs, tues, wed as the names sort, not in weekday order.
   */
  public static final int repeat_by_nth_fri = 2131492867;
  public static final int repeat_by_nth_mon = 2131492868;
  public static final int repeat_by_nth_sat = 2131492869;
  public static final int repeat_by_nth_sun = 2131492870;
  public static final int repeat_by_nth_thurs = 2131492871;
  public static final int repeat_by_nth_tues = 2131492872;
  public static final int repeat_by_nth_wed = 2131492873;
  public static final int select_wallpaper_items = 2131492874;
  public static final int skinProgressBarArray = 2131492906;
  public static final int st_font_size_levels = 2131492875;
  public static final int tabbar_colors = 2131492907;
  public static final int tabbar_drawables = 2131492908;
  /**
   * Like every field here, it is inlined into callers at compile time, so any renumbering only
   * reaches classes that are rebuilt against this one.
   */
  public static final int weeklayout_secondary_text = 2131492876;
}
