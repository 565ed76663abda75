package com.taobao.android.tbabilitykit;

public final class R {
  private R() {}
  
  public static final class anim {
    public static int mega_slide_in_left = 2130772048;
    public static int mega_slide_in_right = 2130772049;
    public static int mega_slide_out_left = 2130772050;
    public static int mega_slide_out_right = 2130772051;
    public static int tak_dialog_enter_anim = 2130772080;
    public static int tak_dialog_exit_anim = 2130772081;

    private anim() {}
  }
  
  public static final class bool {
    public static int alihaprotocol_test = 2131034115;

    private bool() {}
  }
  
  public static final class color {
    public static int bg_color_white = 2131099783;
    public static int fill_color_ice_gray_blue = 2131100101;
    public static int text_color_night_teal_black = 2131100378;
    public static int text_color_water_gray_blue = 2131100379;

    private color() {}
  }
  
  public static final class dimen {
    public static int std_pop_title_height = 2131166482;

    private dimen() {}
  }
  
  public static final class drawable {
    public static int ability_kit_progress_bg = 2131230805;
    public static int bg_ability_toast_m_corner = 2131231060;
    public static int bg_ability_toast_s_corner = 2131231061;
    public static int btn_close = 2131231460;
    public static int fill_close_bg = 2131231600;
    public static int mega_drawer_bg = 2131232627;
    public static int mega_loading = 2131232628;
    public static int mega_loading_dark = 2131232629;

    private drawable() {}
  }
  
  public static final class id {
    public static int ability_toast_ll = 2131361823;
    public static int ability_toast_tv = 2131361824;
    public static int close_button = 2131362640;
    public static int mega_dx_widget_id = 2131364393;
    public static int mega_loading_text = 2131364394;
    public static int mega_pb_progress = 2131364395;
    public static int std_close_button_container = 2131365461;
    public static int std_panel_tab_layout = 2131365462;
    public static int std_panel_viewpager = 2131365463;
    public static int std_pop_fragment_container = 2131365464;
    public static int std_pop_title = 2131365465;
    public static int std_pop_title_bar = 2131365466;
    public static int std_pop_title_bar_close = 2131365467;
    public static int tak_pop_ability_engine_tag = 2131365511;
    public static int tak_ultron_pop_body = 2131365512;
    public static int tak_ultron_pop_footer = 2131365513;
    public static int tak_ultron_pop_header = 2131365514;
    public static int title_bar_close = 2131365562;
    public static int title_bar_pop_title = 2131365564;
    public static int update_view_data = 2131366221;

    private id() {}
  }
  
  public static final class layout {
    public static int ability_kit_loading = 2131558428;
    public static int ability_kit_title_bar = 2131558429;
    public static int ability_kit_toast = 2131558430;
    public static int std_fragment_container = 2131559533;
    public static int std_panel_viewpager_layout = 2131559534;
    public static int std_pop_fragment_container = 2131559535;
    public static int tak_ultron_pop = 2131559538;

    private layout() {}
  }
  
  public static final class string {
    public static int ak_alert_confirm = 2131886216;
    public static int app_about = 2131886475;
    public static int app_activity_too_hot = 2131886476;
    public static int app_actual_payment = 2131886477;
    public static int app_add = 2131886478;
    public static int app_add_email = 2131886479;
    public static int app_add_phone_number = 2131886480;
    public static int app_add_to_cart = 2131886481;
    public static int app_added_successfully = 2131886482;
    public static int app_advertisement = 2131886483;
    public static int app_agree = 2131886484;
    public static int app_album = 2131886485;
    public static int app_all = 2131886486;
    public static int app_all_categories = 2131886487;
    public static int app_already_collected = 2131886488;
    public static int app_already_ended = 2131886489;
    public static int app_already_followed = 2131886490;
    public static int app_already_selected = 2131886491;
    public static int app_already_set_reminder = 2131886492;
    public static int app_already_subscribed = 2131886493;
    public static int app_available = 2131886494;
    public static int app_back = 2131886495;
    public static int app_busy_system_tired = 2131886496;
    public static int app_buy_now = 2131886497;
    public static int app_buyer = 2131886498;
    public static int app_camera = 2131886499;
    public static int app_cancel = 2131886500;
    public static int app_cancel_favorite_fail = 2131886501;
    public static int app_cancel_reminder = 2131886502;
    public static int app_cart = 2131886503;
    public static int app_category = 2131886504;
    public static int app_check_now = 2131886505;
    public static int app_checked = 2131886506;
    public static int app_choose = 2131886508;
    public static int app_claim = 2131886509;
    public static int app_claim_fail = 2131886510;
    public static int app_claim_now = 2131886511;
    public static int app_close = 2131886512;
    public static int app_collect_push = 2131886513;
    public static int app_comment = 2131886514;
    public static int app_confirm = 2131886515;
    public static int app_congratulations_collection_success = 2131886516;
    public static int app_continue = 2131886517;
    public static int app_continue_to_quit = 2131886518;
    public static int app_copy = 2131886519;
    public static int app_copy_success = 2131886520;
    public static int app_coupon = 2131886521;
    public static int app_coupon_info = 2131886522;
    public static int app_customer_service = 2131886523;
    public static int app_data_loaded = 2131886524;
    public static int app_date_format = 2131886525;
    public static int app_delete = 2131886526;
    public static int app_delivery = 2131886527;
    public static int app_detail = 2131886528;
    public static int app_disagree = 2131886529;
    public static int app_discount = 2131886530;
    public static int app_disgusting_image = 2131886531;
    public static int app_distance_end = 2131886532;
    public static int app_distance_start = 2131886533;
    public static int app_down_payment = 2131886534;
    public static int app_download_failed = 2131886535;
    public static int app_end_of_list = 2131886536;
    public static int app_end_of_scroll = 2131886537;
    public static int app_exit = 2131886538;
    public static int app_expand = 2131886539;
    public static int app_expand_all = 2131886540;
    public static int app_expand_more = 2131886541;
    public static int app_expire = 2131886542;
    public static int app_favorite = 2131886543;
    public static int app_favorite_fail = 2131886544;
    public static int app_filter = 2131886545;
    public static int app_find_same_version = 2131886546;
    public static int app_find_similar = 2131886547;
    public static int app_fold = 2131886548;
    public static int app_follow = 2131886549;
    public static int app_follow_action = 2131886550;
    public static int app_follow_success = 2131886551;
    public static int app_follower = 2131886552;
    public static int app_forecast = 2131886553;
    public static int app_free_shipping = 2131886554;
    public static int app_freight_discount = 2131886555;
    public static int app_full = 2131886556;
    public static int app_full_a_free_shipping = 2131886557;
    public static int app_full_a_reduction_b = 2131886558;
    public static int app_go_in_store = 2131886559;
    public static int app_go_to_claim = 2131886560;
    public static int app_go_to_get = 2131886561;
    public static int app_go_to_use = 2131886562;
    public static int app_go_to_view = 2131886563;
    public static int app_grab_member = 2131886564;
    public static int app_grab_now = 2131886565;
    public static int app_has_refused = 2131886566;
    public static int app_homepage = 2131886567;
    public static int app_i_know = 2131886568;
    public static int app_image_recognition_failed = 2131886569;
    public static int app_image_saved = 2131886570;
    public static int app_image_saved_success = 2131886571;
    public static int app_install_now = 2131886572;
    public static int app_invite_evaluate = 2131886573;
    public static int app_item = 2131886574;
    public static int app_know = 2131886575;
    public static int app_like = 2131886576;
    public static int app_live = 2131886577;
    public static int app_load_completed = 2131886578;
    public static int app_load_failed = 2131886579;
    public static int app_load_failed_retry = 2131886580;
    public static int app_loading = 2131886581;
    public static int app_loading_ = 2131886582;
    public static int app_loading_progress = 2131886583;
    public static int app_local_refund = 2131886584;
    public static int app_local_warehouse = 2131886585;
    public static int app_location_failure = 2131886586;
    public static int app_login_now = 2131886587;
    public static int app_logistics = 2131886588;
    public static int app_message = 2131886589;
    public static int app_more = 2131886590;
    public static int app_more_options = 2131886591;
    public static int app_more_packages = 2131886592;
    public static int app_move_into_collection = 2131886593;
    public static int app_network_crash = 2131886595;
    public static int app_network_error = 2131886596;
    public static int app_network_exception = 2131886597;
    public static int app_new_arrival = 2131886598;
    public static int app_next_step = 2131886599;
    public static int app_nickname = 2131886600;
    public static int app_no = 2131886601;
    public static int app_not_supported_now = 2131886602;
    public static int app_only_one_step = 2131886603;
    public static int app_order = 2131886604;
    public static int app_other_notices = 2131886605;
    public static int app_payment = 2131886608;
    public static int app_payment_success = 2131886609;
    public static int app_phone = 2131886610;
    public static int app_photo_filter = 2131886611;
    public static int app_photo_search = 2131886612;
    public static int app_please_input_text = 2131886613;
    public static int app_please_wait = 2131886614;
    public static int app_points = 2131886615;
    public static int app_processing = 2131886616;
    public static int app_promotion = 2131886617;
    public static int app_prompt = 2131886618;
    public static int app_pull_up_to_load = 2131886619;
    public static int app_purchase = 2131886620;
    public static int app_purchase_fail = 2131886621;
    public static int app_recommend = 2131886622;
    public static int app_red_envelope_pending_use = 2131886623;
    public static int app_reduce_again = 2131886624;
    public static int app_refresh = 2131886625;
    public static int app_refund = 2131886626;
    public static int app_reject = 2131886627;
    public static int app_relax_and_reload = 2131886628;
    public static int app_release_to_reload = 2131886629;
    public static int app_reload = 2131886630;
    public static int app_reload_page = 2131886631;
    public static int app_remaining = 2131886632;
    public static int app_reply = 2131886633;
    public static int app_request_timeout = 2131886634;
    public static int app_reselect = 2131886635;
    public static int app_reservation = 2131886636;
    public static int app_reset = 2131886637;
    public static int app_retry = 2131886638;
    public static int app_return = 2131886639;
    public static int app_return_noun = 2131886640;
    public static int app_review = 2131886641;
    public static int app_rules = 2131886642;
    public static int app_same_city_search = 2131886643;
    public static int app_save = 2131886644;
    public static int app_save_to_album = 2131886645;
    public static int app_screenshot = 2131886648;
    public static int app_search = 2131886649;
    public static int app_select_all = 2131886650;
    public static int app_seller = 2131886651;
    public static int app_send = 2131886652;
    public static int app_seq = 2131886653;
    public static int app_server_busy = 2131886654;
    public static int app_service = 2131886655;
    public static int app_share = 2131886656;
    public static int app_signature = 2131886657;
    public static int app_sold_out = 2131886658;
    public static int app_stock_left = 2131886659;
    public static int app_stopover = 2131886660;
    public static int app_storage_failure = 2131886661;
    public static int app_store = 2131886662;
    public static int app_submit = 2131886663;
    public static int app_subscribe = 2131886664;
    public static int app_success = 2131886665;
    public static int app_sure = 2131886666;
    public static int app_switch_city = 2131886667;
    public static int app_system_error = 2131886668;
    public static int app_system_maintenance = 2131886669;
    public static int app_taobao = 2131886670;
    public static int app_taoyouquan = 2131886671;
    public static int app_terms = 2131886672;
    public static int app_time_limited_seckill = 2131886673;
    public static int app_times_cancel = 2131886674;
    public static int app_total = 2131886675;
    public static int app_total_amount = 2131886676;
    public static int app_transfer = 2131886677;
    public static int app_unfollow = 2131886678;
    public static int app_use = 2131886679;
    public static int app_username = 2131886680;
    public static int app_video = 2131886681;
    public static int app_view = 2131886682;
    public static int app_view_all = 2131886683;
    public static int app_view_all_order_information = 2131886684;
    public static int app_view_map = 2131886685;
    public static int app_view_more = 2131886686;
    public static int app_wait_a_minute = 2131886687;
    public static int app_watch = 2131886688;
    public static int app_watch_explanation = 2131886689;
    public static int app_yes = 2131886690;
    public static int app_yuan = 2131886691;
    public static int taobao_app_1012_1_21179 = 2131888698;
    public static int taobao_app_1012_1_21180 = 2131888699;

    private string() {}
  }
  
  public static final class style {
    public static int Dialog_Status_Container = 2131951902;
    public static int Theme_Ability_NotTranslucent_NoTitleBar = 2131952168;

    private style() {}
  }
}
