/*
 * Maps names to fixed int ids in two forms: most fields carry a literal initializer and are
 * compile-time constants, while the rest are declared blank and get their values in the static
 * block at the end. A constant is copied into each class that reads it when that class is
 * compiled, so a changed value reaches those readers only once they are recompiled. A blank field
 * is no constant expression: each read goes through the field, first runs the static block if the
 * class is not yet initialized, and cannot be a switch case label.
 */
package app.xray.resources;

public final class ResourceIds {
  public static final int accessibility_action_clickable_span = 2131296262;

  public static final int accessibility_actions = 2131296263;

  /**
   * The accessibility_custom_action_N ids run from 2131296264 for _0 to 2131296295 for _9 in ASCII
   * name order, not numeric order: _1 is 2131296265, _10 to _19 follow, and _2 is 2131296276.
   * Adding N to the id of _0 therefore does not give _N; for N = 2 it yields 2131296266, which is
   * _10, so each one has to be looked up by name.
   */
  public static final int accessibility_custom_action_0 = 2131296264;

  public static final int accessibility_custom_action_1 = 2131296265;

  public static final int accessibility_custom_action_10 = 2131296266;

  public static final int accessibility_custom_action_11 = 2131296267;

  public static final int accessibility_custom_action_12 = 2131296268;

  public static final int accessibility_custom_action_13 = 2131296269;

  public static final int accessibility_custom_action_14 = 2131296270;

  public static final int accessibility_custom_action_15 = 2131296271;

  public static final int accessibility_custom_action_16 = 2131296272;

  public static final int accessibility_custom_action_17 = 2131296273;

  public static final int accessibility_custom_action_18 = 2131296274;

  public static final int accessibility_custom_action_19 = 2131296275;

  public static final int accessibility_custom_action_2 = 2131296276;

  public static final int accessibility_custom_action_20 = 2131296277;

  public static final int accessibility_custom_action_21 = 2131296278;

  public static final int accessibility_custom_action_22 = 2131296279;

  public static final int accessibility_custom_action_23 = 2131296280;

  public static final int accessibility_custom_action_24 = 2131296281;

  public static final int accessibility_custom_action_25 = 2131296282;

  public static final int accessibility_custom_action_26 = 2131296283;

  public static final int accessibility_custom_action_27 = 2131296284;

  public static final int accessibility_custom_action_28 = 2131296285;

  public static final int accessibility_custom_action_29 = 2131296286;

  public static final int accessibility_custom_action_3 = 2131296287;

  public static final int accessibility_custom_action_30 = 2131296288;

  public static final int accessibility_custom_action_31 = 2131296289;

  public static final int accessibility_custom_action_4 = 2131296290;

  public static final int accessibility_custom_action_5 = 2131296291;

  public static final int accessibility_custom_action_6 = 2131296292;

  public static final int accessibility_custom_action_7 = 2131296293;

  public static final int accessibility_custom_action_8 = 2131296294;

  public static final int accessibility_custom_action_9 = 2131296295;

  public static final int accessibility_hint = 2131296296;

  public static final int accessibility_label = 2131296297;

  public static final int accessibility_role = 2131296298;

  public static final int accessibility_state = 2131296299;

  public static final int accessibility_value = 2131296300;

  public static final int action0 = 2131296301;

  public static final int action_bar = 2131296302;

  public static final int action_bar_activity_content = 2131296303;

  public static final int action_bar_container = 2131296304;

  public static final int action_bar_root = 2131296305;

  public static final int action_bar_spinner = 2131296306;

  public static final int action_bar_subtitle = 2131296307;

  public static final int action_bar_title = 2131296308;

  public static final int action_container = 2131296309;

  public static final int action_context_bar = 2131296310;

  /**
   * Blank here and set to 2131296311 in the static block, which falls between action_context_bar
   * (2131296310) and action_divider (2131296312); the literal and blank fields share one run of
   * values, so moving a field between the two forms changes only where its number is written, as
   * long as the number stays the same.
   */
  public static final int action_delete;

  public static final int action_divider = 2131296312;

  /**
   * Also blank, assigned 2131296313 between action_divider and action_image; because it is not a
   * constant expression, code that matches an int against it must use if tests rather than a
   * switch case.
   */
  public static final int action_export;

  public static final int action_image = 2131296314;

  /**
   * Assigned 2131296315 in the static block, one above action_image; reading it from another class
   * initializes ResourceIds first.
   */
  public static final int action_import;

  public static final int action_menu_divider = 2131296316;

  public static final int action_menu_presenter = 2131296317;

  public static final int action_mode_bar = 2131296318;

  public static final int action_mode_bar_stub = 2131296319;

  public static final int action_mode_close_button = 2131296320;

  public static final int action_text = 2131296321;

  public static final int actions = 2131296322;

  public static final int activity_chooser_view_content = 2131296323;

  /**
   * activity_chooser_view_content is 2131296323 and add is 2131296325, and no field in this class
   * holds 2131296324, so the values have gaps and an id cannot be found by counting from a
   * neighbour.
   */
  public static final int add = 2131296325;

  public static final int adjust_height = 2131296326;

  public static final int adjust_width = 2131296327;

  public static final int alertTitle = 2131296328;

  public static final int async = 2131296331;

  public static final int auto = 2131296332;

  public static final int blocking = 2131296335;

  public static final int bottom = 2131296336;

  public static final int bottomToTop = 2131296337;

  /**
   * btnIPLog, btnRemoteLogDisable and btn_actions are blank and get 2131296338, 2131296339 and
   * 2131296340; uppercase letters sort before the underscore in ASCII, which puts btnIPLog and
   * btnRemoteLogDisable ahead of btn_actions in both declaration and value.
   */
  public static final int btnIPLog;

  public static final int btnRemoteLogDisable;

  public static final int btn_actions;

  public static final int btn_clear = 2131296341;

  /**
   * Blank; its 2131296342 sits between btn_clear (2131296341) and btn_next (2131296343), since dbg
   * sorts after clear and before next.
   */
  public static final int btn_dbg_storefront;

  public static final int btn_next = 2131296343;

  public static final int btn_prev = 2131296344;

  public static final int btn_search_filter = 2131296345;

  public static final int btn_send = 2131296346;

  public static final int btn_share = 2131296347;

  /**
   * Blank with 2131296348; a longer name sorts after its prefix, so it follows btn_share
   * (2131296347) and precedes buttonPanel (2131296349).
   */
  public static final int btn_share_timings;

  public static final int buttonPanel = 2131296349;

  public static final int cancel_action = 2131296350;

  public static final int catalyst_redbox_title = 2131296351;

  /**
   * cbAnalyticsToasts, cbFileLogLevel and cbReactLogLevel are blank, holding 2131296352 to
   * 2131296354, ahead of cb_filter's 2131296355 because the capitals sort first.
   */
  public static final int cbAnalyticsToasts;

  public static final int cbFileLogLevel;

  public static final int cbReactLogLevel;

  public static final int cb_filter = 2131296355;

  /**
   * Blank; 2131296356 places it between cb_filter and center.
   */
  public static final int cb_toggle;

  public static final int center = 2131296357;

  public static final int centerCrop = 2131296358;

  public static final int centerInside = 2131296359;

  public static final int checkbox = 2131296363;

  public static final int checked = 2131296364;

  public static final int chronometer = 2131296365;

  /**
   * Four of the six cnt_ fields are blank (entries, namespaces, remoteLog, storages), while
   * cnt_filter and cnt_search are literals; all six take consecutive values from 2131296368 to
   * 2131296373, so the form of declaration does not follow the numbering.
   */
  public static final int cnt_entries;

  public static final int cnt_filter = 2131296369;

  public static final int cnt_namespaces;

  public static final int cnt_remoteLog;

  public static final int cnt_search = 2131296372;

  public static final int cnt_storages;

  public static final int content = 2131296375;

  public static final int contentPanel = 2131296376;

  public static final int custom = 2131296377;

  public static final int customPanel = 2131296378;

  public static final int dark = 2131296384;

  public static final int debug = 2131296386;

  public static final int decor_content_parent = 2131296387;

  public static final int default_activity_button = 2131296388;

  public static final int dialog_button = 2131296389;

  public static final int ed_category = 2131296393;

  public static final int ed_subsystem = 2131296394;

  public static final int ed_text = 2131296395;

  public static final int edit_query = 2131296396;

  public static final int end = 2131296397;

  public static final int end_padder = 2131296398;

  public static final int error = 2131296399;

  public static final int events_fragment = 2131296400;

  /**
   * events_fragment is 2131296400 and expand_activities_button is 2131296451; no field in this
   * class holds any of the 50 values in between.
   */
  public static final int expand_activities_button = 2131296451;

  public static final int expanded_menu = 2131296452;

  public static final int fitBottomStart = 2131296457;

  public static final int fitCenter = 2131296458;

  public static final int fitEnd = 2131296459;

  public static final int fitStart = 2131296460;

  public static final int fitXY = 2131296461;

  public static final int fling = 2131296464;

  public static final int focusCrop = 2131296465;

  public static final int forever = 2131296466;

  public static final int fps_text = 2131296467;

  public static final int fragment_container_view_tag = 2131296468;

  /**
   * Blank, 2131296469, between fragment_container_view_tag and glide_custom_view_target_tag; as
   * with every blank field here, its value exists only once the static block has run, and the
   * compiler never sees it as a constant.
   */
  public static final int fragment_title_tag;

  public static final int glide_custom_view_target_tag = 2131296470;

  public static final int gone = 2131296471;

  public static final int group_divider = 2131296472;

  public static final int height = 2131296474;

  public static final int home = 2131296475;

  public static final int icon = 2131296478;

  public static final int icon_group = 2131296479;

  public static final int icon_only = 2131296480;

  public static final int image = 2131296482;

  public static final int info = 2131296483;

  public static final int invisible = 2131296484;

  public static final int italic = 2131296485;

  public static final int item_touch_helper_previous_elevation = 2131296486;

  public static final int lbl_category = 2131296487;

  public static final int lbl_details = 2131296488;

  public static final int lbl_log = 2131296489;

  public static final int lbl_log_size = 2131296490;

  public static final int lbl_subsystem = 2131296491;

  /**
   * The lbl_ ids run consecutively from lbl_category (2131296487) to lbl_value (2131296494): five
   * literals, then these three blank fields at 2131296492 to 2131296494.
   */
  public static final int lbl_title;

  public static final int lbl_uuid;

  public static final int lbl_value;

  public static final int left = 2131296495;

  public static final int leftToRight = 2131296496;

  public static final int light = 2131296497;

  public static final int line1 = 2131296498;

  public static final int line3 = 2131296499;

  public static final int list = 2131296500;

  public static final int listMode = 2131296501;

  public static final int list_item = 2131296502;

  public static final int logfile_fragment = 2131296503;

  public static final int media_actions = 2131296504;

  public static final int message = 2131296506;

  public static final int multiply = 2131296509;

  public static final int none = 2131296511;

  public static final int normal = 2131296512;

  public static final int notification_background = 2131296513;

  public static final int notification_main_column = 2131296514;

  public static final int notification_main_column_container = 2131296515;

  public static final int off = 2131296516;

  public static final int on = 2131296517;

  public static final int packed = 2131296519;

  /**
   * Blank; 2131296520 falls between packed (2131296519) and parent (2131296521).
   */
  public static final int pager;

  public static final int parent = 2131296521;

  public static final int parentPanel = 2131296522;

  public static final int percent = 2131296525;

  public static final int progress_circular = 2131296530;

  public static final int progress_horizontal = 2131296531;

  public static final int radio = 2131296532;

  public static final int react_test_id = 2131296533;

  public static final int right = 2131296534;

  public static final int rightToLeft = 2131296535;

  public static final int right_icon = 2131296536;

  public static final int right_side = 2131296537;

  public static final int rn_frame_file = 2131296538;

  public static final int rn_frame_method = 2131296539;

  public static final int rn_redbox_dismiss_button = 2131296540;

  public static final int rn_redbox_line_separator = 2131296541;

  public static final int rn_redbox_loading_indicator = 2131296542;

  public static final int rn_redbox_reload_button = 2131296543;

  public static final int rn_redbox_report_button = 2131296544;

  public static final int rn_redbox_report_label = 2131296545;

  public static final int rn_redbox_stack = 2131296546;

  public static final int screen = 2131296547;

  public static final int scrollIndicatorDown = 2131296548;

  public static final int scrollIndicatorUp = 2131296549;

  public static final int scrollView = 2131296550;

  public static final int search_badge = 2131296551;

  public static final int search_bar = 2131296552;

  public static final int search_button = 2131296553;

  public static final int search_close_btn = 2131296554;

  public static final int search_edit_frame = 2131296555;

  public static final int search_go_btn = 2131296556;

  public static final int search_mag_icon = 2131296557;

  public static final int search_plate = 2131296558;

  public static final int search_src_text = 2131296559;

  public static final int search_voice_btn = 2131296560;

  public static final int select_dialog_listview = 2131296562;

  public static final int settings_fragment = 2131296563;

  public static final int settings_logging_fragment = 2131296564;

  public static final int shortcut = 2131296565;

  public static final int slide = 2131296569;

  public static final int slideLeft = 2131296570;

  public static final int slideRight = 2131296571;

  public static final int spacer = 2131296572;

  public static final int split_action_bar = 2131296578;

  public static final int spread = 2131296579;

  public static final int spread_inside = 2131296580;

  public static final int src_atop = 2131296581;

  public static final int src_in = 2131296582;

  public static final int src_over = 2131296583;

  public static final int standard = 2131296584;

  public static final int start = 2131296585;

  public static final int status_bar_latest_event_content = 2131296586;

  public static final int storages_fragment = 2131296587;

  public static final int submenuarrow = 2131296588;

  public static final int submit_area = 2131296589;

  /**
   * The five switch fields are all blank and take 2131296591 to 2131296595 in ASCII order, between
   * submit_area (2131296589) and tabMode (2131296596); because none of them is a constant, a case
   * label written with any of them would not compile.
   */
  public static final int switchCrashReporting;

  public static final int switchNotification;

  public static final int switchReactNativeDebugLogging;

  public static final int switchShortcut;

  public static final int switchTimingLogging;

  public static final int tabMode = 2131296596;

  public static final int tag_accessibility_actions = 2131296597;

  public static final int tag_accessibility_clickable_spans = 2131296598;

  public static final int tag_accessibility_heading = 2131296599;

  public static final int tag_accessibility_pane_title = 2131296600;

  /**
   * tag_screen_reader_focusable is 2131296604 although tag_accessibility_pane_title is 2131296600;
   * no field here holds the three numbers between them.
   */
  public static final int tag_screen_reader_focusable = 2131296604;

  public static final int tag_transition_group = 2131296606;

  public static final int tag_unhandled_key_event_manager = 2131296607;

  public static final int tag_unhandled_key_listeners = 2131296608;

  public static final int tb_filter = 2131296610;

  public static final int tb_search = 2131296611;

  public static final int text = 2131296612;

  public static final int text2 = 2131296613;

  public static final int textSpacerNoButtons = 2131296614;

  public static final int textSpacerNoTitle = 2131296615;

  public static final int time = 2131296617;

  public static final int title = 2131296618;

  public static final int titleDividerNoCustom = 2131296619;

  public static final int title_template = 2131296620;

  public static final int top = 2131296621;

  public static final int topPanel = 2131296622;

  public static final int topToBottom = 2131296623;

  public static final int unchecked = 2131296624;

  public static final int uniform = 2131296625;

  public static final int up = 2131296626;

  public static final int verbose = 2131296628;

  public static final int view_color_tag = 2131296631;

  public static final int view_tag_instance_handle = 2131296632;

  public static final int view_tag_native_id = 2131296633;

  public static final int visible_removing_fragment_view_tag = 2131296634;

  public static final int warning = 2131296635;

  public static final int wide = 2131296637;

  public static final int width = 2131296638;

  public static final int wrap = 2131296640;

  /**
   * wrap_content holds 2131296641, the largest literal in this class; every id assigned in the
   * static block below is smaller.
   */
  public static final int wrap_content = 2131296641;

  // Assigned at class initialization so that callers do not inline these ids.
  static {
    // Every blank final above gets exactly one assignment in this block; Java rejects the class if
    // one is left out or assigned twice. The statements are independent literals, so their order
    // does not matter.
    action_delete = 2131296311;
    action_export = 2131296313;
    action_import = 2131296315;
    btnIPLog = 2131296338;
    btnRemoteLogDisable = 2131296339;
    btn_actions = 2131296340;
    btn_dbg_storefront = 2131296342;
    btn_share_timings = 2131296348;
    cbAnalyticsToasts = 2131296352;
    cbFileLogLevel = 2131296353;
    cbReactLogLevel = 2131296354;
    cb_toggle = 2131296356;
    // The cnt_ assignments skip 2131296369 and 2131296372, which belong to the literals cnt_filter
    // and cnt_search.
    cnt_entries = 2131296368;
    cnt_namespaces = 2131296370;
    cnt_remoteLog = 2131296371;
    cnt_storages = 2131296373;
    fragment_title_tag = 2131296469;
    lbl_title = 2131296492;
    lbl_uuid = 2131296493;
    lbl_value = 2131296494;
    pager = 2131296520;
    // The switch ids are assigned in the same ascending order as their declarations, 2131296591
    // through 2131296595.
    switchCrashReporting = 2131296591;
    switchNotification = 2131296592;
    switchReactNativeDebugLogging = 2131296593;
    switchShortcut = 2131296594;
    // Last of the 26 assignments, matching the 26 blank declarations above; adding a blank field
    // means adding its line here as well.
    switchTimingLogging = 2131296595;
  }
}
