/*
 * Holds integer identifiers for boolean resources read with Resources.getBoolean, so a resource
 * qualifier can switch behaviour such as lock screen rotation without code changes. The 16 ids
 * fill 2131689472 through 2131689487 with no gaps.
 */
package com.htc.lockscreen;

public final class R$bool {
  public static final int action_bar_embed_tabs = 2131689477;
  /**
   * A caller receives the packaged true or false chosen for the current configuration, never this
   * integer itself.
   */
  public static final int config_disableMenuKeyInLockScreen = 2131689479;
  public static final int config_enableLockScreenRotation = 2131689480;
  public static final int config_enableLockScreenTranslucentDecor = 2131689481;
  public static final int config_enable_emergency_call_while_sim_locked = 2131689482;
  public static final int config_flip_animation = 2131689478;
  public static final int config_rebootAfterFinishingNetworkLock = 2131689483;
  public static final int config_voice_capable = 2131689484;
  public static final int kg_center_small_widgets_vertically = 2131689485;
  public static final int kg_enable_camera_default_widget = 2131689472;
  public static final int kg_share_status_area = 2131689473;
  public static final int kg_sim_puk_account_full_screen = 2131689474;
  public static final int kg_top_align_page_shrink_on_bouncer_visible = 2131689475;
  public static final int kg_use_all_caps = 2131689487;
  public static final int kg_show_ime_at_screen_on = 2131689486;
  public static final int listview_separate_section = 2131689476;
}
