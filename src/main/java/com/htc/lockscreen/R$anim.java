/*
 * Holds integer identifiers for animation resources, one public static final int per animation, so
 * other code can name an animation by a constant instead of looking it up by string. The values
 * carry no behaviour. An identifier is handed to an Android call such as
 * AnimationUtils.loadAnimation or Activity.overridePendingTransition, which resolves it against
 * the packaged resources.
 */
package com.htc.lockscreen;

/**
 * Declared final and holding only static constants, so it is never subclassed and its values need
 * no instance.
 */
public final class R$anim {
  /**
   * Values run consecutively from 2131099648 in the alphabetical order of the names:
   * common_gallery_filmstrip_entry is the base, fade_in is base plus 1, and tabreorder_exit, 46
   * entries later, is 2131099694.
   */
  public static final int common_gallery_filmstrip_entry = 2131099648;
  /**
   * Each field is a compile-time constant, so javac copies the number into every class that reads
   * it; changing a value here without recompiling those classes leaves them holding the old
   * number.
   */
  public static final int fade_in = 2131099649;
  public static final int fade_out = 2131099650;
  public static final int grow_fade_in = 2131099651;
  public static final int keyguard_action_assist_enter = 2131099652;
  public static final int keyguard_action_assist_exit = 2131099653;
  public static final int leftmost = 2131099654;
  public static final int lock_screen_behind_enter = 2131099655;
  public static final int lock_screen_enter = 2131099656;
  public static final int lock_screen_exit = 2131099657;
  public static final int mf_fade_in = 2131099658;
  public static final int mf_fade_out = 2131099659;
  public static final int mf_window_enter = 2131099660;
  public static final int mf_window_exit = 2131099661;
  public static final int mf_window_no = 2131099662;
  public static final int popup_fade_in = 2131099663;
  public static final int popup_fade_out = 2131099664;
  public static final int progress_indeterminate_material = 2131099665;
  public static final int progress_indeterminate_rotation_material = 2131099666;
  /**
   * The resource lookup receives only this integer, so each id must stay distinct from every other
   * resource id; a clash would make this name load some other resource.
   */
  public static final int rightmost = 2131099667;
  public static final int scale_grow_fade_in = 2131099668;
  public static final int scale_grow_fade_in_center = 2131099669;
  public static final int scale_grow_fade_in_east = 2131099670;
  public static final int scale_grow_fade_in_from_bottom = 2131099671;
  public static final int scale_grow_fade_in_from_bottom_east = 2131099672;
  public static final int scale_grow_fade_in_from_bottom_west = 2131099673;
  public static final int scale_grow_fade_in_left = 2131099674;
  public static final int scale_grow_fade_in_right = 2131099675;
  public static final int scale_grow_fade_in_west = 2131099676;
  public static final int scale_shrink_fade_out = 2131099677;
  public static final int scale_shrink_fade_out_center = 2131099678;
  public static final int scale_shrink_fade_out_east = 2131099679;
  public static final int scale_shrink_fade_out_from_bottom = 2131099680;
  public static final int scale_shrink_fade_out_from_bottom_east = 2131099681;
  public static final int scale_shrink_fade_out_from_bottom_west = 2131099682;
  public static final int scale_shrink_fade_out_left = 2131099683;
  public static final int scale_shrink_fade_out_right = 2131099684;
  public static final int scale_shrink_fade_out_west = 2131099685;
  public static final int shrink_fade_out = 2131099686;
  public static final int slide_in_left = 2131099687;
  public static final int slide_in_right = 2131099688;
  public static final int slide_in_right2 = 2131099689;
  public static final int slide_in_up = 2131099690;
  public static final int slide_out_down = 2131099691;
  public static final int slide_out_down_from_expand = 2131099692;
  public static final int tabreorder_enter = 2131099693;
  /**
   * Last entry of the run, at base plus 46; code should refer to these names rather than copy the
   * literal numbers, since only the name ties a caller to the intended animation.
   */
  public static final int tabreorder_exit = 2131099694;
}
