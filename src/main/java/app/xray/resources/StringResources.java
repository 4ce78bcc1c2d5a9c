/*
 * Maps string names to fixed int ids, mostly as literal compile-time constants and, for fourteen
 * fields, as blank finals assigned in the static block at the end. The literal ids are copied into
 * reading classes when those compile, while the blank ones are fetched from this class at run time
 * after its initialization. Values of both forms interleave in name order, so each blank id sits
 * between those of its neighbouring declarations.
 */
package app.xray.resources;

public final class StringResources {
  /**
   * The abc_ ids run consecutively from 2131820545 to 2131820571, one per field, 27 in all.
   */
  public static final int abc_action_bar_home_description = 2131820545;

  public static final int abc_action_bar_up_description = 2131820546;

  public static final int abc_action_menu_overflow_description = 2131820547;

  public static final int abc_action_mode_done = 2131820548;

  public static final int abc_activity_chooser_view_see_all = 2131820549;

  public static final int abc_activitychooserview_choose_application = 2131820550;

  public static final int abc_capital_off = 2131820551;

  public static final int abc_capital_on = 2131820552;

  public static final int abc_menu_alt_shortcut_label = 2131820553;

  public static final int abc_menu_ctrl_shortcut_label = 2131820554;

  public static final int abc_menu_delete_shortcut_label = 2131820555;

  public static final int abc_menu_enter_shortcut_label = 2131820556;

  public static final int abc_menu_function_shortcut_label = 2131820557;

  public static final int abc_menu_meta_shortcut_label = 2131820558;

  public static final int abc_menu_shift_shortcut_label = 2131820559;

  public static final int abc_menu_space_shortcut_label = 2131820560;

  public static final int abc_menu_sym_shortcut_label = 2131820561;

  public static final int abc_prepend_shortcut_label = 2131820562;

  public static final int abc_search_hint = 2131820563;

  public static final int abc_searchview_description_clear = 2131820564;

  public static final int abc_searchview_description_query = 2131820565;

  public static final int abc_searchview_description_search = 2131820566;

  public static final int abc_searchview_description_submit = 2131820567;

  public static final int abc_searchview_description_voice = 2131820568;

  public static final int abc_shareactionprovider_share_with = 2131820569;

  public static final int abc_shareactionprovider_share_with_application = 2131820570;

  public static final int abc_toolbar_collapse_description = 2131820571;

  /**
   * alert_description is 2131820574, and no field here holds 2131820572 or 2131820573, so ids
   * cannot be computed by counting on from abc_toolbar_collapse_description.
   */
  public static final int alert_description = 2131820574;

  /**
   * btn_xray_remote_logz_disable and btn_xray_remote_zapp_disabled are blank, set to 2131820577
   * and 2131820578, just before the literal button_description (2131820579); as non-constants they
   * cannot be used as switch case labels.
   */
  public static final int btn_xray_remote_logz_disable;

  public static final int btn_xray_remote_zapp_disabled;

  public static final int button_description = 2131820579;

  /**
   * The catalyst_ ids run unbroken from 2131820580 to 2131820607, directly after
   * button_description.
   */
  public static final int catalyst_change_bundle_location = 2131820580;

  public static final int catalyst_copy_button = 2131820581;

  public static final int catalyst_debug = 2131820582;

  public static final int catalyst_debug_chrome = 2131820583;

  public static final int catalyst_debug_chrome_stop = 2131820584;

  public static final int catalyst_debug_connecting = 2131820585;

  public static final int catalyst_debug_error = 2131820586;

  public static final int catalyst_debug_nuclide = 2131820587;

  public static final int catalyst_debug_nuclide_error = 2131820588;

  public static final int catalyst_debug_stop = 2131820589;

  public static final int catalyst_dismiss_button = 2131820590;

  public static final int catalyst_heap_capture = 2131820591;

  public static final int catalyst_hot_reloading = 2131820592;

  public static final int catalyst_hot_reloading_auto_disable = 2131820593;

  public static final int catalyst_hot_reloading_auto_enable = 2131820594;

  public static final int catalyst_hot_reloading_stop = 2131820595;

  public static final int catalyst_inspector = 2131820596;

  public static final int catalyst_loading_from_url = 2131820597;

  public static final int catalyst_perf_monitor = 2131820598;

  public static final int catalyst_perf_monitor_stop = 2131820599;

  public static final int catalyst_reload = 2131820600;

  public static final int catalyst_reload_button = 2131820601;

  public static final int catalyst_reload_error = 2131820602;

  public static final int catalyst_report_button = 2131820603;

  public static final int catalyst_sample_profiler_disable = 2131820604;

  public static final int catalyst_sample_profiler_enable = 2131820605;

  public static final int catalyst_settings = 2131820606;

  public static final int catalyst_settings_title = 2131820607;

  public static final int combobox_description = 2131820608;

  public static final int common_google_play_services_enable_button = 2131820609;

  public static final int common_google_play_services_enable_text = 2131820610;

  public static final int common_google_play_services_enable_title = 2131820611;

  public static final int common_google_play_services_install_button = 2131820612;

  public static final int common_google_play_services_install_text = 2131820613;

  public static final int common_google_play_services_install_title = 2131820614;

  public static final int common_google_play_services_notification_channel_name = 2131820615;

  public static final int common_google_play_services_notification_ticker = 2131820616;

  public static final int common_google_play_services_unknown_issue = 2131820617;

  public static final int common_google_play_services_unsupported_text = 2131820618;

  public static final int common_google_play_services_update_button = 2131820619;

  public static final int common_google_play_services_update_text = 2131820620;

  public static final int common_google_play_services_update_title = 2131820621;

  public static final int common_google_play_services_updating_text = 2131820622;

  public static final int common_google_play_services_wear_update_text = 2131820623;

  public static final int common_open_on_phone = 2131820624;

  public static final int common_signin_button_text = 2131820625;

  public static final int common_signin_button_text_long = 2131820626;

  public static final int crash_reporting = 2131820627;

  public static final int dlg_send_crash_report_message = 2131820630;

  public static final int dlg_send_crash_report_title = 2131820631;

  /**
   * dlg_xray_remote_logz_message and dlg_xray_remote_logz_title are blank with 2131820632 and
   * 2131820633, yet dlg_xray_remote_zapp_title next to them is the literal 2131820634; related
   * names can differ in form, so each field's declaration decides whether it is a constant.
   */
  public static final int dlg_xray_remote_logz_message;

  public static final int dlg_xray_remote_logz_title;

  public static final int dlg_xray_remote_zapp_title = 2131820634;

  /**
   * fb_app_id jumps to 2131820689 from 2131820634; no field in this class holds the 54 values in
   * between.
   */
  public static final int fb_app_id = 2131820689;

  /**
   * file_log_level is 2131820691, skipping 2131820690.
   */
  public static final int file_log_level = 2131820691;

  public static final int header_description = 2131820692;

  public static final int image_description = 2131820693;

  public static final int imagebutton_description = 2131820694;

  /**
   * Blank with 2131820695, while its sibling lbl_xray_remote_zapp_log below is the literal
   * 2131820696.
   */
  public static final int lbl_xray_remote_logz_log;

  public static final int lbl_xray_remote_zapp_log = 2131820696;

  public static final int link_description = 2131820697;

  public static final int menu_description = 2131820699;

  public static final int menubar_description = 2131820700;

  public static final int menuitem_description = 2131820701;

  /**
   * msg_uuid_copied, msg_xray_remote_log_release and msg_xray_remote_zapp_log are all blank,
   * holding 2131820702 to 2131820704 between menuitem_description (2131820701) and
   * progressbar_description (2131820707).
   */
  public static final int msg_uuid_copied;

  public static final int msg_xray_remote_log_release;

  public static final int msg_xray_remote_zapp_log;

  public static final int progressbar_description = 2131820707;

  public static final int radiogroup_description = 2131820708;

  public static final int react_flog_adapter_level = 2131820709;

  public static final int react_flog_adapter_level_hint = 2131820710;

  public static final int react_native_low_level_logging = 2131820711;

  public static final int react_native_low_level_logging_hint = 2131820712;

  public static final int rn_tab_description = 2131820713;

  public static final int scheme_url_prefix = 2131820714;

  public static final int scrollbar_description = 2131820715;

  public static final int search_description = 2131820716;

  public static final int search_menu_title = 2131820717;

  public static final int shortcut_access = 2131820718;

  public static final int show_notification = 2131820719;

  public static final int spinbutton_description = 2131820720;

  public static final int state_busy_description = 2131820721;

  public static final int state_collapsed_description = 2131820722;

  public static final int state_expanded_description = 2131820723;

  public static final int state_mixed_description = 2131820724;

  public static final int state_off_description = 2131820725;

  public static final int state_on_description = 2131820726;

  public static final int status_bar_notification_info_overflow = 2131820727;

  public static final int summary_description = 2131820728;

  public static final int tab_title_events = 2131820729;

  public static final int tablist_description = 2131820730;

  public static final int timer_description = 2131820731;

  public static final int toolbar_description = 2131820733;

  public static final int xray = 2131820734;

  public static final int xray_analytics_toasts = 2131820735;

  public static final int xray_analytics_toasts_basic = 2131820736;

  public static final int xray_analytics_toasts_detailed = 2131820737;

  public static final int xray_analytics_toasts_none = 2131820738;

  public static final int xray_btn_debug_storefront = 2131820739;

  /**
   * Of the three xray_btn_share_target_ fields, clipboard (2131820740) and file (2131820741) are
   * blank while intent (2131820742) is a literal; only intent can serve as a case label.
   */
  public static final int xray_btn_share_target_clipboard;

  public static final int xray_btn_share_target_file;

  public static final int xray_btn_share_target_intent = 2131820742;

  public static final int xray_btn_share_timings_as_csv = 2131820743;

  /**
   * Blank with 2131820744; xray_dlg_title_share_events extends the name and so follows it as the
   * literal 2131820745.
   */
  public static final int xray_dlg_title_share;

  public static final int xray_dlg_title_share_events = 2131820745;

  public static final int xray_lbl_analytics_title = 2131820746;

  public static final int xray_lbl_startup_timing_title = 2131820747;

  public static final int xray_lbl_storefront_title = 2131820748;

  public static final int xray_lbl_tap_for_details = 2131820749;

  /**
   * xray_notification_action_send, xray_notification_action_show and xray_shortcut_label are
   * blank, taking 2131820750 to 2131820752, between xray_lbl_tap_for_details and
   * xray_timing_logging.
   */
  public static final int xray_notification_action_send;

  public static final int xray_notification_action_show;

  public static final int xray_shortcut_label;

  public static final int xray_timing_logging = 2131820753;

  /**
   * xray_timing_logging_hint holds 2131820754, the largest id in this class; every blank id
   * assigned below is smaller.
   */
  public static final int xray_timing_logging_hint = 2131820754;

  static {
    // Each of the fourteen blank finals above gets exactly one assignment here; leaving one out or
    // assigning one twice is a compile error, and the order of these independent assignments does
    // not matter.
    btn_xray_remote_logz_disable = 2131820577;
    btn_xray_remote_zapp_disabled = 2131820578;
    dlg_xray_remote_logz_message = 2131820632;
    dlg_xray_remote_logz_title = 2131820633;
    // A single lbl_ entry: the zapp counterpart lbl_xray_remote_zapp_log is a literal and so has
    // no line here.
    lbl_xray_remote_logz_log = 2131820695;
    msg_uuid_copied = 2131820702;
    msg_xray_remote_log_release = 2131820703;
    msg_xray_remote_zapp_log = 2131820704;
    // 2131820742 is skipped because xray_btn_share_target_intent is a literal.
    xray_btn_share_target_clipboard = 2131820740;
    xray_btn_share_target_file = 2131820741;
    xray_dlg_title_share = 2131820744;
    xray_notification_action_send = 2131820750;
    xray_notification_action_show = 2131820751;
    // Last assignment; a new blank field declared above needs its own line in this block, or the
    // class will not compile.
    xray_shortcut_label = 2131820752;
  }
}
