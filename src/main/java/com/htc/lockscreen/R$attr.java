/*
 * Holds integer identifiers for attribute resources, the custom XML and theme attributes that
 * views and styles declare. An attribute id names a slot, not a value; code resolves it through a
 * theme, for example with Context.obtainStyledAttributes or Theme.resolveAttribute. The ids ending
 * in Style are the kind passed as a view constructor's defStyleAttr, so the active theme supplies
 * the default style. The 146 fields fill 2130771968 through 2130772113 with no gaps, but they are
 * not grouped by name.
 */
package com.htc.lockscreen;

/**
 * A final holder of literal constants; no static initializer runs logic, since each field is
 * assigned a plain number.
 */
public final class R$attr {
  /**
   * Fields are neither alphabetical nor in value order; this one is 2130772065, while
   * text_selection_opacity_color at 2130771968 is the lowest and default_widget at 2130772113 the
   * highest.
   */
  public static final int HtcPreferenceSeekBarAttr = 2130772065;
  /**
   * DisplayMode here and displayMode further down are separate fields, 2130772088 and 2130771998,
   * because Java names are case-sensitive; using the wrong case silently reads a different
   * attribute.
   */
  public static final int DisplayMode = 2130772088;
  public static final int MaskStyle = 2130772087;
  public static final int MastheadMask = 2130772086;
  public static final int actionBarBackupStyle = 2130772073;
  public static final int actionBarDropDownStyle = 2130772076;
  public static final int actionBarRefreshStyle = 2130772075;
  public static final int actionBarSearchStyle = 2130772074;
  public static final int actionBarStyle = 2130772072;
  /**
   * Color attributes like this hold no color themselves: a theme or style maps the id to a color,
   * and when none does, TypedArray.getColor returns the default the caller passed in.
   */
  public static final int active_color = 2130771995;
  public static final int alertDialogStyle = 2130772044;
  public static final int allCaps = 2130772007;
  public static final int all_hyperlink_color = 2130771977;
  public static final int allowScaling = 2130772023;
  public static final int alwaysTrackFinger = 2130772020;
  public static final int anchorPoint = 2130772109;
  public static final int ap_background_color = 2130771991;
  public static final int arrow_direction = 2130771997;
  public static final int attr_progress_dialog_drawable = 2130772051;
  public static final int backgroundMode = 2130772024;
  public static final int buttonStyle = 2130772045;
  public static final int category_color = 2130771974;
  public static final int circleCrop = 2130772084;
  public static final int count_margin_right = 2130772112;
  public static final int dark_ap_background_color = 2130771992;
  public static final int dark_category_color = 2130771975;
  public static final int dark_primaryfont_color = 2130771982;
  public static final int dark_primaryfont_disable_color = 2130771983;
  public static final int dark_secondaryfont_color = 2130771984;
  /**
   * Field names mirror the attribute names used in XML, which is why short generic names such as
   * date, id and label appear here; each is still just an attribute id in the same run.
   */
  public static final int date = 2130772043;
  public static final int dateTimePickerStyle = 2130772046;
  public static final int def_child_weight = 2130772029;
  public static final int default_widget = 2130772113;
  public static final int digit = 2130772091;
  public static final int directionDescriptions = 2130772010;
  public static final int displayMode = 2130771998;
  public static final int dotSize = 2130772078;
  public static final int dragView = 2130772107;
  public static final int dropDownExpandableListViewStyle = 2130772049;
  public static final int dropDownListViewStyle = 2130772050;
  public static final int extAnimationMode = 2130772025;
  public static final int fadeColor = 2130772105;
  public static final int fakescreenDisable = 2130772028;
  public static final int feedbackCount = 2130772019;
  public static final int firstItemOffset = 2130772021;
  public static final int flingVelocity = 2130772106;
  public static final int focused_color = 2130771993;
  public static final int footerButtonStyle = 2130772064;
  public static final int footerStyle = 2130772063;
  public static final int footer_display_mode = 2130772030;
  public static final int glowDot = 2130772080;
  public static final int glowRadius = 2130772016;
  /**
   * gravity and layout_gravity, at 2130771999 and 2130772004, are attributes in this package's own
   * id range, distinct from the platform's gravity attributes, so reading one never returns a
   * value set through the other.
   */
  public static final int gravity = 2130771999;
  public static final int handleDrawable = 2130772011;
  public static final int hasOnState = 2130772027;
  public static final int highlight_color = 2130771990;
  public static final int htcActionBarProgressBarStyle = 2130772000;
  public static final int htcDrawerStyle = 2130772001;
  public static final int htcSwitchStyle = 2130772002;
  public static final int layout_childType = 2130772003;
  public static final int layout_gravity = 2130772004;
  public static final int layout_alignType = 2130772005;
  public static final int layout_alignView = 2130772006;
  /**
   * Ids 2130772008 through 2130772018 are shared among these fields and directionDescriptions,
   * handleDrawable and glowRadius declared earlier; the run is contiguous by value even though the
   * source order is not.
   */
  public static final int targetDrawables = 2130772008;
  public static final int targetDescriptions = 2130772009;
  public static final int outerRingDrawable = 2130772012;
  public static final int pointDrawable = 2130772013;
  public static final int innerRadius = 2130772014;
  public static final int outerRadius = 2130772015;
  public static final int vibrationDuration = 2130772017;
  public static final int snapMargin = 2130772018;
  public static final int magneticTargets = 2130772022;
  public static final int isContentMultiply = 2130772026;
  public static final int indicatorMode = 2130772031;
  public static final int itemMode = 2130772032;
  public static final int indicator = 2130772033;
  public static final int leftText = 2130772034;
  public static final int middleText = 2130772035;
  public static final int rightText = 2130772036;
  public static final int leftIcon = 2130772037;
  public static final int textMode = 2130772038;
  public static final int isMarquee = 2130772039;
  public static final int layout_type = 2130772040;
  public static final int id = 2130772041;
  public static final int label = 2130772042;
  public static final int themeTexture = 2130771996;
  public static final int standard_color = 2130771994;
  public static final int htcProgressBarStyleHorizontalFull = 2130772069;
  public static final int htcProgressBarStyleIndeterminate = 2130772067;
  public static final int htcProgressBarStyleIndeterminateSmall = 2130772068;
  public static final int htcProgressBarStyle = 2130772066;
  public static final int htcSeekBarStyle = 2130772070;
  public static final int htcPopupContainerStyle = 2130772071;
  public static final int listPopupBubbleWindowStyle = 2130772048;
  public static final int popupBubbleWindowStyle = 2130772047;
  /**
   * The popupBubble fields occupy 2130772097 through 2130772100, and popupBubbleBackground,
   * declared last, holds the first of those values.
   */
  public static final int popupBubbleTriangle = 2130772098;
  public static final int popupBubbleLeftTriangle = 2130772099;
  public static final int popupBubbleAnimationStyle = 2130772100;
  public static final int popupBubbleBackground = 2130772097;
  public static final int layout_maxWidth = 2130772090;
  public static final int pageSpacing = 2130772093;
  public static final int scrollIndicatorPaddingLeft = 2130772094;
  public static final int scrollIndicatorPaddingRight = 2130772095;
  public static final int scaledTextSize = 2130772096;
  /**
   * skin_b_button_primary is 2130772052 and skin_color 2130772056; the ids in between belong to
   * htcListItemStyle, spinnerStyle and tabbarStyle, declared further down.
   */
  public static final int skin_b_button_primary = 2130772052;
  public static final int skin_color = 2130772056;
  public static final int shadowHeight = 2130772103;
  public static final int panelHeight = 2130772102;
  public static final int layout_maxHeight = 2130772101;
  public static final int paralaxOffset = 2130772104;
  public static final int initialState = 2130772110;
  public static final int overlay = 2130772108;
  public static final int icon_margin_left = 2130772111;
  public static final int text_selection_color = 2130771969;
  /**
   * Lowest id in the class, 2130771968, the base of the run; text_selection_color directly above
   * is base plus 1.
   */
  public static final int text_selection_opacity_color = 2130771968;
  public static final int progress_track_start_color = 2130771970;
  public static final int progress_track_center_color = 2130771971;
  public static final int progress_track_end_color = 2130771972;
  public static final int light_category_color = 2130771973;
  public static final int multiply_color = 2130771976;
  public static final int overlay_color = 2130771978;
  public static final int light_primaryfont_color = 2130771979;
  public static final int light_primaryfont_disable_color = 2130771980;
  public static final int light_secondaryfont_color = 2130771981;
  public static final int light_separatorfont_color = 2130771986;
  public static final int list_item_bg_center_color = 2130771987;
  public static final int list_item_bg_top_color = 2130771988;
  public static final int list_item_bg_bottom_color = 2130771989;
  public static final int htcAutoCompleteTextViewStyle = 2130772061;
  public static final int htcEditTextStyle = 2130772062;
  public static final int htcListItemSeparatorStyle = 2130772059;
  public static final int htcListItemSerialNumberStyle = 2130772077;
  public static final int htcListItemStyle = 2130772053;
  public static final int htcListViewStyle = 2130772060;
  public static final int htcReorderListViewStyle = 2130772057;
  public static final int imageAspectRatio = 2130772083;
  public static final int imageAspectRatioAdjust = 2130772082;
  public static final int layout_centerWithinArea = 2130772089;
  public static final int leftToRight = 2130772081;
  public static final int numDots = 2130772079;
  public static final int quickContactBadgeStyle = 2130772058;
  public static final int spinnerStyle = 2130772054;
  public static final int tabbarStyle = 2130772055;
  public static final int tabfont_color = 2130771985;
  /**
   * The name is used exactly as it stands; any reference must match it letter for letter or
   * compilation fails.
   */
  public static final int tartget_icon = 2130772085;
  /**
   * Like every field here, a compile-time constant that javac inlines into readers, so a changed
   * value takes effect only in classes recompiled against it.
   */
  public static final int textView = 2130772092;
}
