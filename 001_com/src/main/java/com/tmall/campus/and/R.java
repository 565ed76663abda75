package com.tmall.campus.and;

public final class R {
  public static final class color {
    public static int black = 0x7f060092;

    public static int purple_200 = 0x7f060299;

    public static int purple_500 = 0x7f06029a;

    public static int purple_700 = 0x7f06029b;

    public static int teal_200 = 0x7f0602d5;

    public static int teal_700 = 0x7f0602d6;

    public static int white = 0x7f060367;

    private color() {}
  }

  public static final class drawable {
    public static int ic_home_back_top = 0x7f080494;

    public static int ic_select_community = 0x7f080557;

    public static int ic_select_flower = 0x7f080558;

    public static int ic_select_home = 0x7f080559;

    public static int ic_select_mall = 0x7f08055a;

    public static int ic_select_profile = 0x7f08055b;

    public static int ic_unselect_community = 0x7f0805ba;

    public static int ic_unselect_flower = 0x7f0805bb;

    public static int ic_unselect_home = 0x7f0805bc;

    public static int ic_unselect_mall = 0x7f0805bd;

    public static int ic_unselect_profile = 0x7f0805be;

    public static int yw_1222 = 0x7f0809f3;

    private drawable() {}
  }

  public static final class id {
    public static int cl_main = 0x7f0a02f7;

    public static int tl_main = 0x7f0a0ec1;

    public static int view_gap = 0x7f0a1174;

    public static int vp_main = 0x7f0a119e;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0d003d;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0010;

    private mipmap() {}
  }

  public static final class string {
    public static int advertisement_ubix_configList = 0x7f12003d;

    public static int ai_answer_model = 0x7f120046;

    public static int ai_answer_name = 0x7f120047;

    public static int ai_answer_template = 0x7f120048;

    public static int ai_chat_url = 0x7f12004f;

    public static int ai_task_push_tip_interval = 0x7f12007e;

    public static int ai_write_default_data = 0x7f120085;

    public static int alipay_deep_link = 0x7f120093;

    public static int api_mtop_configs = 0x7f120188;

    public static int apkBuildTime = 0x7f120189;

    public static int apollo_cdn_url = 0x7f12018a;

    public static int app_name = 0x7f120202;

    public static int banner_brand = 0x7f12027a;

    public static int ben_mao = 0x7f12028f;

    public static int bind_invite_code_url = 0x7f120291;

    public static int bind_invite_code_url_pre = 0x7f120292;

    public static int build_id = 0x7f1202af;

    public static int campus_api_prefix_list = 0x7f1202c1;

    public static int campus_h5_domain_list = 0x7f1202c2;

    public static int campusdb_preset_time = 0x7f1202c3;

    public static int cashier_error_toast = 0x7f1202d5;

    public static int click_mall_open_new_page = 0x7f120302;

    public static int code_expire_poll_time = 0x7f120309;

    public static int code_normal_poll_time = 0x7f12030a;

    public static int community_rule_url = 0x7f12032b;

    public static int community_switch_enable = 0x7f12032c;

    public static int compress_post_video_threshold = 0x7f120330;

    public static int compress_video_threshold = 0x7f120331;

    public static int config_LBS_citycode = 0x7f120333;

    public static int config_LBS_pageSize = 0x7f120334;

    public static int config_LBS_poicode = 0x7f120335;

    public static int config_LBS_search_radius = 0x7f120336;

    public static int config_active_time_gap = 0x7f120337;

    public static int config_audio_guide_text = 0x7f120339;

    public static int config_channel_link_pattern = 0x7f12033b;

    public static int config_connect_timeout = 0x7f12033c;

    public static int config_log_flag = 0x7f12033f;

    public static int config_retry_time = 0x7f120340;

    public static int config_socket_timeout = 0x7f120341;

    public static int config_webview_goback_enable = 0x7f120342;

    public static int course_ai_import_photo_config = 0x7f120366;

    public static int course_config = 0x7f12036c;

    public static int course_config_enable = 0x7f12036d;

    public static int course_insert_calendar_event_switch = 0x7f120383;

    public static int course_other_guide_image_url = 0x7f12038b;

    public static int course_other_import_show = 0x7f12038c;

    public static int course_other_import_tips = 0x7f12038d;

    public static int course_reminder_days = 0x7f120394;

    public static int course_system_import_show = 0x7f12039f;

    public static int customer_service_avatar = 0x7f1203c6;

    public static int deep_link_protocols = 0x7f1203d4;

    public static int default_post_template = 0x7f1203d6;

    public static int dual_protocol_enable = 0x7f12040c;

    public static int enable_invitation_certification = 0x7f12043a;

    public static int enable_main_page_lazy = 0x7f12043b;

    public static int enable_post_ai = 0x7f12043c;

    public static int enable_post_flow = 0x7f12043d;

    public static int enable_praise_vibration = 0x7f12043e;

    public static int exoplayer_pool_size = 0x7f120492;

    public static int expression_check_interval = 0x7f120495;

    public static int feedback_max_video_duration = 0x7f12049f;

    public static int feedback_url = 0x7f1204a0;

    public static int filtered_out_campus_list = 0x7f1204ab;

    public static int find_sense_tab_gif = 0x7f1204ae;

    public static int forbid_text_pattern = 0x7f1204c5;

    public static int forbidden_web_url = 0x7f1204c6;

    public static int free_storage_size = 0x7f1204cb;

    public static int home_share_service_downgrade = 0x7f120528;

    public static int home_share_service_downgrade_list = 0x7f120529;

    public static int identity_information_default_data = 0x7f12053b;

    public static int im_file_upload_service = 0x7f120541;

    public static int im_long_link_address = 0x7f120542;

    public static int im_media_host = 0x7f120543;

    public static int im_push_tip_interval = 0x7f120546;

    public static int im_use_local_user_info = 0x7f120547;

    public static int image_suffix_list = 0x7f12054b;

    public static int main_back_tooltip = 0x7f1205c5;

    public static int mall_home_url = 0x7f1205c7;

    public static int messager_switch_enable = 0x7f12061b;

    public static int mtop_bridge_log_enable = 0x7f12063b;

    public static int mtop_campus_domain = 0x7f12063c;

    public static int mtop_campus_domain_pre = 0x7f12063d;

    public static int mz_click_url = 0x7f120667;

    public static int mz_exposure_url = 0x7f120668;

    public static int need_tb_login_status_api_list = 0x7f12066c;

    public static int offscreen_page_limit = 0x7f1206bd;

    public static int offscreen_page_limit_lazy = 0x7f1206be;

    public static int online_dev_password = 0x7f1206c4;

    public static int open_api_rules = 0x7f1206c7;

    public static int oss_file_domain_name = 0x7f1206dd;

    public static int pay_password_settings_url = 0x7f120704;

    public static int pay_password_settings_url_pre = 0x7f120705;

    public static int pay_settings_url = 0x7f120707;

    public static int pay_settings_url_pre = 0x7f120708;

    public static int post_disk_lru_cache_capacity = 0x7f120768;

    public static int post_disk_lru_cache_switch = 0x7f120769;

    public static int post_file_type_list = 0x7f12076a;

    public static int post_max_topic_size = 0x7f120774;

    public static int post_max_video_duration = 0x7f120775;

    public static int post_max_video_num = 0x7f120776;

    public static int post_max_video_size = 0x7f120777;

    public static int post_min_video_duration = 0x7f120778;

    public static int print_convert_poll_interval = 0x7f120798;

    public static int print_list_url = 0x7f120799;

    public static int print_max_size = 0x7f12079a;

    public static int quick_pay_active_url = 0x7f120821;

    public static int quick_pay_active_url_pre = 0x7f120822;

    public static int quick_pay_service_url = 0x7f120823;

    public static int quick_pay_settings_url = 0x7f120824;

    public static int quick_pay_settings_url_pre = 0x7f120825;

    public static int recommend_user_index = 0x7f120836;

    public static int rescan_regex = 0x7f120850;

    public static int scan_rule_list = 0x7f12087e;

    public static int screenshot_keyword = 0x7f120889;

    public static int seckill_module_switch = 0x7f12092a;

    public static int senior_certification_url = 0x7f120976;

    public static int share_cipher_regex_rule = 0x7f1209a2;

    public static int shopping_cart_regex = 0x7f1209bf;

    public static int shopping_cart_url = 0x7f1209c0;

    public static int shortcut_config = 0x7f1209c1;

    public static int show_shopping_cart = 0x7f1209c5;

    public static int sign_in_url = 0x7f1209c7;

    public static int sls_black_rule = 0x7f1209c9;

    public static int storage_check_switch = 0x7f1209ec;

    public static int student_certification_expired_url = 0x7f120a13;

    public static int tab_refresh_interval = 0x7f120a33;

    public static int taku_init_zhangmen_list = 0x7f120a38;

    public static int tb_login_url_list = 0x7f120a43;

    public static int third_service_hx = 0x7f120a4f;

    public static int toppost_exposure_times = 0x7f120a8a;

    public static int ttid = 0x7f120b3c;

    public static int union_pay_download_direct = 0x7f120ea9;

    public static int union_pay_download_url = 0x7f120eaa;

    public static int video_suffix_list = 0x7f120f13;

    public static int voc_communication_confirm_interval = 0x7f120f1b;

    public static int voc_lock_reconnect_interval = 0x7f120f1c;

    public static int vote_module_switch = 0x7f120f2b;

    public static int wd_mall_regex = 0x7f120f42;

    public static int wd_protocols_config = 0x7f120f46;

    public static int web_download_file_rule = 0x7f120f48;

    public static int web_exception_image_rules = 0x7f120f49;

    public static int web_inspect_js_url = 0x7f120f4a;

    public static int web_redirect_rules = 0x7f120f4c;

    public static int web_use_local_request = 0x7f120f4d;

    public static int qualator_home_url = 0x7f120f85;

    public static int windvane_use_taobao_network = 0x7f120f93;

    public static int wxpay_deep_link = 0x7f120f95;

    private string() {}
  }

  public static final class style {
    public static int PrimaryTheme = 0x7f13018f;

    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 0x7f150010;

    private xml() {}
  }
}
