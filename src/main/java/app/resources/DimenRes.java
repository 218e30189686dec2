/*
 * Holds integer identifiers for named dimension entries as static final int fields, with no
 * methods and no other state. All values share the upper half 0x7f07, are unique, and rise in
 * declaration order from 0x7f070294 to 0x7f07038c. Most fields get their value in the declaration
 * and are compile-time constants that javac copies into any class that reads them. Twelve are
 * blank finals that receive their value only in the trailing static block, so callers read them
 * from this class at run time.
 */
package app.resources;

/**
 * Marked final so it cannot be subclassed; no constructor is declared, so Java supplies a default
 * one, but every member is static and no instance is needed.
 */
public final class DimenRes {
  /**
   * The sequence begins here at 0x7f070294 and each later declaration holds a larger value, so an
   * added entry needs a value not already used in this class.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f070294;
  public static final int abc_action_bar_content_inset_with_nav = 0x7f070295;
  public static final int abc_action_bar_default_height_material = 0x7f070296;
  public static final int abc_action_bar_default_padding_end_material = 0x7f070297;
  public static final int abc_action_bar_default_padding_start_material = 0x7f070298;
  public static final int abc_action_bar_elevation_material = 0x7f070299;
  public static final int abc_action_bar_icon_vertical_padding_material = 0x7f07029a;
  public static final int abc_action_bar_overflow_padding_end_material = 0x7f07029b;
  public static final int abc_action_bar_overflow_padding_start_material = 0x7f07029c;
  /**
   * Declared without an initializer, so this blank final gets 0x7f07029d in the static block,
   * filling the gap between 0x7f07029c above and 0x7f07029f below. Because it is not a constant
   * variable, it cannot be a switch case label, and readers load it at run time instead of having
   * it copied in.
   */
  public static final int abc_action_bar_stacked_max_height;
  /**
   * Same blank-final treatment; the static block assigns 0x7f07029e, the last value before
   * 0x7f07029f.
   */
  public static final int abc_action_bar_stacked_tab_max_width;
  public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f07029f;
  public static final int abc_action_bar_subtitle_top_margin_material = 0x7f0702a0;
  public static final int abc_action_button_min_height_material = 0x7f0702a1;
  public static final int abc_action_button_min_width_material = 0x7f0702a2;
  public static final int abc_action_button_min_width_overflow_material = 0x7f0702a3;
  public static final int abc_alert_dialog_button_bar_height = 0x7f0702a4;
  public static final int abc_alert_dialog_button_dimen = 0x7f0702a5;
  public static final int abc_button_inset_horizontal_material = 0x7f0702a6;
  public static final int abc_button_inset_vertical_material = 0x7f0702a7;
  public static final int abc_button_padding_horizontal_material = 0x7f0702a8;
  public static final int abc_button_padding_vertical_material = 0x7f0702a9;
  /**
   * Blank final pair assigned 0x7f0702aa and 0x7f0702ab in the static block, continuing directly
   * from 0x7f0702a9 two lines above.
   */
  public static final int abc_cascading_menus_min_smallest_width;
  public static final int abc_config_prefDialogWidth;
  public static final int abc_control_corner_material = 0x7f0702ac;
  public static final int abc_control_inset_material = 0x7f0702ad;
  public static final int abc_control_padding_material = 0x7f0702ae;
  public static final int abc_dialog_corner_radius_material = 0x7f0702af;
  public static final int abc_dialog_fixed_height_major = 0x7f0702b0;
  public static final int abc_dialog_fixed_height_minor = 0x7f0702b1;
  public static final int abc_dialog_fixed_width_major = 0x7f0702b2;
  public static final int abc_dialog_fixed_width_minor = 0x7f0702b3;
  public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f0702b4;
  public static final int abc_dialog_list_padding_top_no_title = 0x7f0702b5;
  public static final int abc_dialog_min_width_major = 0x7f0702b6;
  public static final int abc_dialog_min_width_minor = 0x7f0702b7;
  public static final int abc_dialog_padding_material = 0x7f0702b8;
  public static final int abc_dialog_padding_top_material = 0x7f0702b9;
  public static final int abc_dialog_title_divider_material = 0x7f0702ba;
  public static final int abc_disabled_alpha_material_dark = 0x7f0702bb;
  public static final int abc_disabled_alpha_material_light = 0x7f0702bc;
  public static final int abc_dropdownitem_icon_width;
  public static final int abc_dropdownitem_text_padding_left;
  public static final int abc_dropdownitem_text_padding_right = 0x7f0702bf;
  public static final int abc_edit_text_inset_bottom_material = 0x7f0702c0;
  public static final int abc_edit_text_inset_horizontal_material = 0x7f0702c1;
  public static final int abc_edit_text_inset_top_material = 0x7f0702c2;
  public static final int abc_floating_window_z = 0x7f0702c3;
  public static final int abc_list_item_height_large_material = 0x7f0702c4;
  public static final int abc_list_item_height_material = 0x7f0702c5;
  public static final int abc_list_item_height_small_material = 0x7f0702c6;
  public static final int abc_list_item_padding_horizontal_material = 0x7f0702c7;
  public static final int abc_panel_menu_list_width = 0x7f0702c8;
  public static final int abc_progress_bar_height_material = 0x7f0702c9;
  /**
   * Blank finals assigned 0x7f0702ca and 0x7f0702cb, sitting between the inline 0x7f0702c9 and
   * 0x7f0702cc.
   */
  public static final int abc_search_view_preferred_height;
  public static final int abc_search_view_preferred_width;
  public static final int abc_seekbar_track_background_height_material = 0x7f0702cc;
  public static final int abc_seekbar_track_progress_height_material = 0x7f0702cd;
  public static final int abc_select_dialog_padding_start_material = 0x7f0702ce;
  public static final int abc_switch_padding = 0x7f0702cf;
  public static final int abc_text_size_body_1_material = 0x7f0702d0;
  public static final int abc_text_size_body_2_material = 0x7f0702d1;
  public static final int abc_text_size_button_material = 0x7f0702d2;
  public static final int abc_text_size_caption_material = 0x7f0702d3;
  public static final int abc_text_size_display_1_material = 0x7f0702d4;
  public static final int abc_text_size_display_2_material = 0x7f0702d5;
  public static final int abc_text_size_display_3_material = 0x7f0702d6;
  public static final int abc_text_size_display_4_material = 0x7f0702d7;
  public static final int abc_text_size_headline_material = 0x7f0702d8;
  public static final int abc_text_size_large_material = 0x7f0702d9;
  public static final int abc_text_size_medium_material = 0x7f0702da;
  public static final int abc_text_size_menu_header_material = 0x7f0702db;
  public static final int abc_text_size_menu_material = 0x7f0702dc;
  public static final int abc_text_size_small_material = 0x7f0702dd;
  public static final int abc_text_size_subhead_material = 0x7f0702de;
  public static final int abc_text_size_subtitle_material_toolbar = 0x7f0702df;
  public static final int abc_text_size_title_material = 0x7f0702e0;
  public static final int abc_text_size_title_material_toolbar = 0x7f0702e1;
  /**
   * Values jump here from 0x7f0702e1 to 0x7f0702e9, so the class is not a dense range and no index
   * can be computed from the first value.
   */
  public static final int compat_button_inset_horizontal_material = 0x7f0702e9;
  public static final int compat_button_inset_vertical_material = 0x7f0702ea;
  public static final int compat_button_padding_horizontal_material = 0x7f0702eb;
  public static final int compat_button_padding_vertical_material = 0x7f0702ec;
  public static final int compat_control_corner_material = 0x7f0702ed;
  public static final int compat_notification_large_icon_max_height = 0x7f0702ee;
  public static final int compat_notification_large_icon_max_width = 0x7f0702ef;
  /**
   * Another gap, from 0x7f0702ef to 0x7f07031e; the alpha-named entries that follow run in pairs
   * with small gaps between groups.
   */
  public static final int disabled_alpha_material_dark = 0x7f07031e;
  public static final int disabled_alpha_material_light = 0x7f07031f;
  public static final int highlight_alpha_material_colored = 0x7f070335;
  public static final int highlight_alpha_material_dark = 0x7f070336;
  public static final int highlight_alpha_material_light = 0x7f070337;
  public static final int hint_alpha_material_dark = 0x7f070338;
  public static final int hint_alpha_material_light = 0x7f070339;
  public static final int hint_pressed_alpha_material_dark = 0x7f07033a;
  public static final int hint_pressed_alpha_material_light = 0x7f07033b;
  /**
   * From 0x7f070372 to 0x7f070380 the fifteen notification entries are consecutive, one per
   * declaration.
   */
  public static final int notification_action_icon_size = 0x7f070372;
  public static final int notification_action_text_size = 0x7f070373;
  public static final int notification_big_circle_margin = 0x7f070374;
  public static final int notification_content_margin_start = 0x7f070375;
  public static final int notification_large_icon_height = 0x7f070376;
  public static final int notification_large_icon_width = 0x7f070377;
  public static final int notification_main_column_padding_top = 0x7f070378;
  public static final int notification_media_narrow_margin = 0x7f070379;
  public static final int notification_right_icon_size = 0x7f07037a;
  public static final int notification_right_side_padding_top = 0x7f07037b;
  public static final int notification_small_icon_background_padding = 0x7f07037c;
  public static final int notification_small_icon_size_as_large = 0x7f07037d;
  public static final int notification_subtext_size = 0x7f07037e;
  public static final int notification_top_pad = 0x7f07037f;
  public static final int notification_top_pad_large_text = 0x7f070380;
  /**
   * The tooltip group spans 0x7f070385 to 0x7f07038c and mixes inline constants with blank finals,
   * so four of its eight values appear only in the static block.
   */
  public static final int tooltip_corner_radius = 0x7f070385;
  public static final int tooltip_horizontal_padding = 0x7f070386;
  public static final int tooltip_margin = 0x7f070387;
  /**
   * Blank finals assigned 0x7f070388 and 0x7f070389, between the inline 0x7f070387 above and
   * 0x7f07038a below.
   */
  public static final int tooltip_precise_anchor_extra_offset;
  public static final int tooltip_precise_anchor_threshold;
  public static final int tooltip_vertical_padding = 0x7f07038a;
  /**
   * Blank finals taking the two highest values in the class, 0x7f07038b and 0x7f07038c.
   */
  public static final int tooltip_y_offset_non_touch;
  public static final int tooltip_y_offset_touch;

  static {
    // Runs once when the class is initialized, before any of the twelve blank finals can be read
    // elsewhere. Each must be assigned exactly once on every path, so dropping or duplicating a
    // line here is a compile error. A changed value here reaches callers without recompiling them,
    // unlike the inline constants.
    abc_action_bar_stacked_max_height = 0x7f07029d;
    abc_action_bar_stacked_tab_max_width = 0x7f07029e;
    abc_cascading_menus_min_smallest_width = 0x7f0702aa;
    abc_config_prefDialogWidth = 0x7f0702ab;
    abc_dropdownitem_icon_width = 0x7f0702bd;
    abc_dropdownitem_text_padding_left = 0x7f0702be;
    abc_search_view_preferred_height = 0x7f0702ca;
    abc_search_view_preferred_width = 0x7f0702cb;
    // The four tooltip assignments complete the gaps left at 0x7f070388, 0x7f070389, 0x7f07038b
    // and 0x7f07038c.
    tooltip_precise_anchor_extra_offset = 0x7f070388;
    tooltip_precise_anchor_threshold = 0x7f070389;
    tooltip_y_offset_non_touch = 0x7f07038b;
    tooltip_y_offset_touch = 0x7f07038c;
  }
}
