package com.oplus.postmanservice.remotediagnosis;

public final class R {
  private R() {}

  public static final class anim {
    public static int anim_round_rotate = 2130771985;

    private anim() {}
  }

  public static final class array {
    public static int voucher_dialog_buttons = 2130903053;

    private array() {}
  }

  public static final class color {
    public static int black = 2131099804;
    public static int black_header = 2131099805;
    public static int color_detect_result = 2131099833;
    public static int color_header = 2131099839;
    public static int color_link = 2131099840;
    public static int color_repair_btn_text = 2131099845;
    public static int color_ripple_background = 2131099846;
    public static int color_tips_back = 2131099848;
    public static int permission_desc_color = 2131101563;
    public static int primary_color = 2131101565;
    public static int progress_bg_color = 2131101574;
    public static int remote_repair_title = 2131101577;
    public static int remote_repair_title_all = 2131101578;
    public static int text_black_alpha_55 = 2131101635;
    public static int white = 2131101646;
    public static int white_background = 2131101647;
    public static int wrong_red = 2131101648;

    private color() {}
  }

  public static final class dimen {
    public static int bottom_button_big_height = 2131165295;
    public static int bottom_button_to_bottom = 2131165296;
    public static int bottom_sheet_permission_desc_size = 2131165304;
    public static int bottom_sheet_permission_exit_size = 2131165305;
    public static int bottom_sheet_permission_subtitle_size = 2131165306;
    public static int bottom_sheet_permission_title_size = 2131165307;
    public static int divider_background_height = 2131166525;
    public static int font_size_huge = 2131166539;
    public static int font_size_medium = 2131166540;
    public static int font_size_medium_large = 2131166541;
    public static int font_size_small = 2131166542;
    public static int list_to_ex_top_padding = 2131166582;
    public static int margin_bottom_to_bottom = 2131166743;
    public static int margin_bottom_to_center = 2131166744;
    public static int result_list_child_margin_left = 2131167051;
    public static int user_agreement_dialog_padding = 2131167252;
    public static int verify_content_height = 2131167253;
    public static int verify_content_margin_top = 2131167254;
    public static int verify_margin_start = 2131167255;
    public static int verify_prompt_margin_top = 2131167256;
    public static int verify_wrong_width = 2131167257;
    public static int voucher_btn = 2131167258;
    public static int voucher_padding = 2131167259;

    private dimen() {}
  }

  public static final class drawable {
    public static int bg_white_round = 2131231288;
    public static int connect_fail = 2131231303;
    public static int cry = 2131231563;
    public static int ic_act_switcher = 2131231573;
    public static int ic_act_switcher_close = 2131231574;
    public static int ic_back_black = 2131231576;
    public static int ic_check_result_normal = 2131231577;
    public static int ic_cry = 2131231581;
    public static int ic_detect_complete = 2131231583;
    public static int ic_loading = 2131231591;
    public static int ic_no_optimization = 2131231604;
    public static int ic_optimization = 2131231607;
    public static int ic_remoteverify = 2131231610;
    public static int ic_result_fail = 2131231611;
    public static int ic_smile = 2131231616;
    public static int ic_voucher_delete = 2131231619;
    public static int ic_voucher_fail = 2131231620;
    public static int ic_voucher_plus = 2131231621;
    public static int ic_voucher_warn = 2131231622;
    public static int icon_act_arrow = 2131231623;
    public static int shape_btn = 2131231676;
    public static int shape_btn_grey = 2131231677;
    public static int shape_main_btn = 2131231678;
    public static int shape_top_tips = 2131231679;
    public static int smile = 2131231680;

    private drawable() {}
  }

  public static final class id {
    public static int abl = 2131296270;
    public static int base_fragment = 2131296361;
    public static int btn_remote_disconnect = 2131296387;
    public static int btn_voucher = 2131296393;
    public static int btn_voucher_status = 2131296394;
    public static int cl_voucher_content = 2131296432;
    public static int cl_voucher_status = 2131296433;
    public static int color_preference = 2131296445;
    public static int detect_name = 2131296524;
    public static int detect_status = 2131296525;
    public static int divider_line = 2131296534;
    public static int expand_list_item_indicator = 2131296568;
    public static int fragment_container = 2131296590;
    public static int im_cry = 2131296623;
    public static int im_repair_result = 2131296626;
    public static int im_smile = 2131296628;
    public static int img_optimization_status = 2131296631;
    public static int item_dignostic = 2131296645;
    public static int iv_voucher_1 = 2131296659;
    public static int iv_voucher_2 = 2131296660;
    public static int iv_voucher_3 = 2131296661;
    public static int iv_voucher_delete_1 = 2131296662;
    public static int iv_voucher_delete_2 = 2131296663;
    public static int iv_voucher_delete_3 = 2131296664;
    public static int iv_voucher_status = 2131296665;
    public static int iv_voucher_zoom = 2131296666;
    public static int ll_auto = 2131296695;
    public static int ll_has_help = 2131296698;
    public static int ll_help = 2131296699;
    public static int ll_no_help = 2131296701;
    public static int ll_voucher = 2131296709;
    public static int loading_progress_result = 2131296710;
    public static int log_grab = 2131296714;
    public static int null_view = 2131296815;
    public static int permission_full_mask = 2131296852;
    public static int pid_abl = 2131296853;
    public static int pid_toolbar = 2131296854;
    public static int preference = 2131296873;
    public static int progress_img = 2131296879;
    public static int progress_text = 2131296880;
    public static int recyclerView = 2131296894;
    public static int remote_diagnosis_img = 2131296898;
    public static int remote_diagnosis_status_text = 2131296899;
    public static int remote_user_agreement_content = 2131296900;
    public static int remote_verify_input_view = 2131296901;
    public static int remote_verify_prompt = 2131296902;
    public static int remote_verify_prompt_sub = 2131296903;
    public static int remote_verify_wrong = 2131296904;
    public static int rl_code = 2131296917;
    public static int rl_connecting = 2131296918;
    public static int rv_repair = 2131296933;
    public static int start_privacy = 2131297034;
    public static int toolbar = 2131297113;
    public static int top_item = 2131297116;
    public static int tv_has_optimization_deal = 2131297139;
    public static int tv_help = 2131297140;
    public static int tv_help_hint = 2131297141;
    public static int tv_list_app_version = 2131297142;
    public static int tv_list_collection_info = 2131297143;
    public static int tv_list_collection_method = 2131297144;
    public static int tv_list_collection_scene = 2131297145;
    public static int tv_list_info_content = 2131297146;
    public static int tv_list_purpose_of_collection = 2131297147;
    public static int tv_list_title = 2131297148;
    public static int tv_list_update_time = 2131297149;
    public static int tv_no_help = 2131297155;
    public static int tv_parent_name = 2131297156;
    public static int tv_repair_msg = 2131297158;
    public static int tv_repair_name = 2131297159;
    public static int tv_repair_status = 2131297160;
    public static int tv_voucher_image_tips = 2131297179;
    public static int tv_voucher_status = 2131297180;
    public static int tv_voucher_status_tips = 2131297181;
    public static int tv_voucher_tips = 2131297182;
    public static int verify_relative_layout = 2131297205;

    private id() {}
  }

  public static final class layout {
    public static int activity_personal_info_detail_list_layout = 2131492897;
    public static int activity_privacy_layout = 2131492898;
    public static int activity_remote_diagnosis = 2131492899;
    public static int activity_remote_verify = 2131492901;
    public static int activity_voucher_zoom = 2131492907;
    public static int appbar_with_divider_layout = 2131492908;
    public static int expandable_list_item_child_layout = 2131493075;
    public static int expandable_list_view_item_layout = 2131493076;
    public static int follow_activity_personal_info_detail_list_layout = 2131493077;
    public static int fragment_remote_dignostic = 2131493080;
    public static int fragment_remote_repair = 2131493081;
    public static int fragment_voucher_upload = 2131493085;
    public static int layout_item_remote = 2131493094;
    public static int pref_category_gap_layout = 2131493158;
    public static int remote_repair_item = 2131493179;
    public static int remote_user_agreement = 2131493180;
    public static int repair_item_ed = 2131493181;
    public static int repair_item_error = 2131493182;

    private layout() {}
  }

  public static final class menu {
    public static int action_menu_diagnosis = 2131558401;

    private menu() {}
  }

  public static final class plurals {
    public static int optimization_suggestion_total = 2131689477;
    public static int repaired_prompt_first = 2131689479;
    public static int repaired_prompt_second = 2131689480;
    public static int req_repair_prompt = 2131689481;

    private plurals() {}
  }

  public static final class string {
    public static int abandon = 2131820544;
    public static int act_app_version = 2131820573;
    public static int act_cancel = 2131820574;
    public static int act_detail_list_tips = 2131820575;
    public static int act_instructions_for_remote_diagnosis_users = 2131820576;
    public static int act_last_update_time = 2131820577;
    public static int act_list_content_four = 2131820578;
    public static int act_list_content_one = 2131820579;
    public static int act_list_content_three = 2131820580;
    public static int act_list_content_two = 2131820581;
    public static int act_personal_info_detail_list = 2131820582;
    public static int act_personal_info_pro_policy = 2131820583;
    public static int act_privacy = 2131820584;
    public static int act_remote_diagnosis_dialog_content = 2131820585;
    public static int act_remote_diagnosis_func = 2131820586;
    public static int act_still_closed = 2131820587;
    public static int agree = 2131820594;
    public static int all_optimized = 2131820595;
    public static int application = 2131820600;
    public static int auto_detecting = 2131820605;
    public static int button_know = 2131820610;
    public static int call_customer_service = 2131820615;
    public static int cancel = 2131820617;
    public static int cancel_upload = 2131820618;
    public static int charging = 2131820622;
    public static int close = 2131820628;
    public static int complete = 2131820629;
    public static int connected = 2131820631;
    public static int connecting = 2131820632;
    public static int consumer_hotline = 2131820634;
    public static int consumer_hotline_oneplus = 2131820635;
    public static int customer_service_hotline = 2131820671;
    public static int determine = 2131820673;
    public static int diagnosed = 2131820674;
    public static int dial = 2131820676;
    public static int disagree = 2131820680;
    public static int disconnect_prompt = 2131820681;
    public static int disconnect_remote_connection = 2131820682;
    public static int game = 2131820691;
    public static int go_to_set = 2131820695;
    public static int has_help = 2131820696;
    public static int help_title = 2131820701;
    public static int imei_is_empty = 2131820704;
    public static int is_disconnect = 2131820708;
    public static int known = 2131820718;
    public static int log_grab = 2131820722;
    public static int log_grab_abandon = 2131820723;
    public static int log_grab_abandon_title = 2131820724;
    public static int log_grab_by_traffic = 2131820725;
    public static int log_grab_by_wifi = 2131820726;
    public static int log_grab_continue = 2131820727;
    public static int log_grab_continue_upload_content = 2131820728;
    public static int log_grab_continue_upload_title = 2131820729;
    public static int log_grab_impower = 2131820730;
    public static int log_grab_loging = 2131820731;
    public static int log_grab_notificaiton_request = 2131820732;
    public static int log_grab_operation = 2131820733;
    public static int log_grab_ought_upload = 2131820734;
    public static int log_grab_prompt = 2131820735;
    public static int log_grab_step = 2131820736;
    public static int log_grab_stop = 2131820737;
    public static int log_grab_timeout = 2131820738;
    public static int log_grab_upload_content = 2131820739;
    public static int log_grab_upload_fail = 2131820740;
    public static int log_grab_upload_fail_network = 2131820741;
    public static int log_grab_upload_fail_server = 2131820742;
    public static int log_grab_upload_last_content = 2131820743;
    public static int log_grab_upload_last_title = 2131820744;
    public static int log_grab_upload_progress = 2131820745;
    public static int log_grab_upload_success = 2131820747;
    public static int log_grab_upload_title = 2131820748;
    public static int log_grab_wifi_notification_content = 2131820749;
    public static int log_grab_wifi_notification_title = 2131820750;
    public static int log_grabbing = 2131820751;
    public static int log_stopped = 2131820752;
    public static int message_remote_diagnosis_fail = 2131820792;
    public static int multimedia = 2131820836;
    public static int network_error = 2131820837;
    public static int network_signal = 2131820838;
    public static int no_help = 2131820840;
    public static int notification_reception_count = 2131820847;
    public static int openid_is_empty = 2131820852;
    public static int panel_google_tag = 2131820856;
    public static int performance = 2131820864;
    public static int power_consumption = 2131820869;
    public static int remote_diagnosis = 2131820883;
    public static int remote_log_grab = 2131820884;
    public static int remote_panel_permission_agree = 2131820885;
    public static int remote_prompt_enter_verification = 2131820886;
    public static int remote_prompt_get_verification_oplus = 2131820887;
    public static int repair_item_damaged_application = 2131820888;
    public static int repair_item_low_memory = 2131820889;
    public static int repair_sort_basic_information = 2131820890;
    public static int request_notificaiton = 2131820891;
    public static int reupload = 2131820918;
    public static int select_service_provider = 2131820937;
    public static int stability = 2131820943;
    public static int switch_status = 2131820956;
    public static int thanks_feedback = 2131820960;
    public static int title_remote_diagnosis_fail = 2131820964;
    public static int upload = 2131820980;
    public static int verification_empty = 2131820985;
    public static int verification_used = 2131820986;
    public static int verification_wrong = 2131820987;
    public static int voucher_back_tips = 2131820988;
    public static int voucher_back_tips_content = 2131820989;
    public static int voucher_open_camera = 2131820990;
    public static int voucher_photo_tips = 2131820991;
    public static int voucher_photo_warn = 2131820992;
    public static int voucher_submit = 2131820993;
    public static int voucher_submit_fail = 2131820994;
    public static int voucher_submit_fail_tips = 2131820995;
    public static int voucher_submit_repeat = 2131820996;
    public static int voucher_submit_success = 2131820997;
    public static int voucher_submiting = 2131820998;
    public static int voucher_take_photo = 2131820999;
    public static int web_quit = 2131821000;
    public static int wireless_connectivity = 2131821002;

    private string() {}
  }

  public static final class style {
    public static int Transparent = 2131887169;
    public static int VerticalButStyle = 2131887170;
    public static int WhiteBackground = 2131887171;

    private style() {}
  }

  public static final class xml {
    public static int pref_mark_repair_category = 2132017154;
    public static int privacy_preference = 2132017156;

    private xml() {}
  }
}
