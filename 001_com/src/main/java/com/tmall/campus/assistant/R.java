package com.tmall.campus.assistant;

public final class R {
    public static final class layout {
        public static int activity_ai_chat = 2131558433;
        public static int activity_asr_test = 2131558436;
        public static int activity_session_history = 2131558487;
        public static int item_category_topic = 2131558813;
        public static int item_category_topic_tab = 2131558814;
        public static int item_chat_answer = 2131558815;
        public static int item_chat_question = 2131558824;
        public static int item_followup_question = 2131558857;
        public static int item_session_history = 2131558926;
        public static int item_session_history_time = 2131558927;
        public static int item_topic_content = 2131558952;
        public static int view_ai_main = 2131559621;
        public static int view_ai_quick_guide = 2131559624;
        public static int view_card_choose_campus = 2131559629;
        public static int view_card_common_list = 2131559630;
        public static int view_card_common_list_item = 2131559631;
        public static int view_card_online_product = 2131559632;
        public static int view_card_simple = 2131559633;
        public static int view_card_version_upgrade = 2131559634;
        public static int view_category_topic_card = 2131559635;
        public static int view_chat_list_empty = 2131559636;
        public static int view_chat_send_panel = 2131559637;
        public static int view_chat_send_panel_attachment = 2131559638;
        public static int view_chat_send_panel_voice = 2131559639;
        public static int view_common_notification = 2131559645;
        public static int view_preset_topic = 2131559670;
        public static int view_preset_topic_group = 2131559671;
        public static int view_session_history_empty = 2131559684;

        private layout() {
        }
    }

    public static final class drawable {
        public static int bg_ai_chat_self = 2131231068;
        public static int bg_ai_main = 2131231075;
        public static int bg_assist_photo_solve = 2131231093;
        public static int bg_assist_photo_solve_input_corner_50 = 2131231094;
        public static int bg_assist_photo_solve_input_corner_8 = 2131231095;
        public static int bg_card_indicator = 2131231137;
        public static int bg_card_indicator_selected = 2131231138;
        public static int bg_chat_edit_normal = 2131231141;
        public static int bg_chat_edit_quick = 2131231142;
        public static int bg_chat_send_panel_normal = 2131231148;
        public static int bg_chat_send_panel_quick = 2131231149;
        public static int bg_choose_item = 2131231151;
        public static int bg_choose_main_btn = 2131231152;
        public static int bg_choose_sub_btn = 2131231153;
        public static int bg_d9ffffff_8 = 2131231174;
        public static int bg_f8f8f8_6 = 2131231205;
        public static int bg_ff2842_2 = 2131231210;
        public static int bg_main_guide = 2131231250;
        public static int bg_notification_stroke = 2131231273;
        public static int bg_page_notification = 2131231282;
        public static int bg_photo_selector = 2131231296;
        public static int bg_preset_view = 2131231333;
        public static int bg_preset_view_shadow = 2131231334;
        public static int bg_question_preset_8 = 2131231344;
        public static int bg_recommend_topics = 2131231352;
        public static int bg_red_r_8 = 2131231358;
        public static int bg_red_r_b_8 = 2131231359;
        public static int bg_red_r_t_8 = 2131231360;
        public static int bg_view_more_button = 2131231429;
        public static int bg_voice_record_button = 2131231431;
        public static int bg_voice_record_button_selected = 2131231432;
        public static int bg_voice_record_main = 2131231433;
        public static int ic_ai_avatar = 2131231611;
        public static int ic_ai_logo = 2131231614;
        public static int ic_ai_refresh_topic = 2131231624;
        public static int ic_ai_thinking = 2131231630;
        public static int ic_ai_thinking_rotate = 2131231631;
        public static int ic_answer_copy = 2131231636;
        public static int ic_answer_retry = 2131231639;
        public static int ic_arrow_down = 2131231642;
        public static int ic_assist_ai_title = 2131231645;
        public static int ic_assist_answer_records_black = 2131231646;
        public static int ic_assist_deepseek = 2131231647;
        public static int ic_assist_keyboard = 2131231648;
        public static int ic_assist_left_red_arrow = 2131231649;
        public static int ic_assist_master_thinking = 2131231650;
        public static int ic_assist_photo = 2131231651;
        public static int ic_assist_thinking_core = 2131231652;
        public static int ic_assist_thinking_loading = 2131231653;
        public static int ic_camera = 2131231717;
        public static int ic_campus_choose = 2131231721;
        public static int ic_chat_history = 2131231734;
        public static int ic_close_dark = 2131231744;
        public static int ic_create_session = 2131231764;
        public static int ic_expand = 2131231818;
        public static int ic_finger = 2131231854;
        public static int ic_history_clean = 2131231891;
        public static int ic_image_delete = 2131231896;
        public static int ic_invalid = 2131231906;
        public static int ic_main_voice = 2131231926;
        public static int ic_preset_close = 2131232026;
        public static int ic_preset_logo = 2131232027;
        public static int ic_preset_title = 2131232028;
        public static int ic_question_arrow_right = 2131232040;
        public static int ic_remove = 2131232058;
        public static int ic_send = 2131232097;
        public static int ic_send_add = 2131232098;
        public static int ic_send_failed = 2131232100;
        public static int ic_simple_card = 2131232120;
        public static int ic_stop_stroke = 2131232132;
        public static int ic_upload_retry = 2131232194;
        public static int ic_uploading = 2131232195;
        public static int ic_voice = 2131232204;
        public static int image_uploading_rotate = 2131232287;
        public static int stroke_e1e1e1_0_5 = 2131233003;

        private drawable() {
        }
    }

    public static final class id {
        public static int ai_guide_view = 2131361906;
        public static int ai_main_view = 2131361908;
        public static int btn_convert = 2131362382;
        public static int btn_open_ai_chat = 2131362386;
        public static int btn_open_ai_guide = 2131362387;
        public static int btn_play = 2131362388;
        public static int btn_start = 2131362392;
        public static int btn_stop = 2131362393;
        public static int chat_send_panel = 2131362453;
        public static int chat_send_panel_view = 2131362454;
        public static int cl_content = 2131362505;
        public static int cl_discount_type = 2131362521;
        public static int cl_point_gift = 2131362568;
        public static int cl_tags = 2131362612;
        public static int components_container = 2131362666;
        public static int et_expanded_input = 2131362839;
        public static int et_markdown_text = 2131362847;
        public static int et_path = 2131362850;
        public static int fl_attachment_container = 2131362937;
        public static int fl_expanded_input_container = 2131362960;
        public static int fl_image_preview_container = 2131362962;
        public static int fl_stop = 2131362991;
        public static int fl_text_input_container = 2131362993;
        public static int fl_upload_status_overlay = 2131362997;
        public static int fl_voice_input_container = 2131362998;
        public static int iv_ai_logo = 2131363151;
        public static int iv_arrow = 2131363160;
        public static int iv_attachment = 2131363163;
        public static int iv_close = 2131363223;
        public static int iv_content = 2131363238;
        public static int iv_copy = 2131363240;
        public static int iv_delete_image = 2131363260;
        public static int iv_flower = 2131363290;
        public static int iv_logo = 2131363330;
        public static int iv_mode_switch = 2131363340;
        public static int iv_product_image = 2131363383;
        public static int iv_refresh_icon = 2131363397;
        public static int iv_retry = 2131363400;
        public static int iv_selected_image = 2131363419;
        public static int iv_send = 2131363420;
        public static int iv_send_failed = 2131363421;
        public static int iv_stroke = 2131363443;
        public static int iv_thinking_bg = 2131363457;
        public static int iv_upload_failed = 2131363477;
        public static int ll_action = 2131364217;
        public static int ll_back_bottom = 2131364222;
        public static int ll_camera_option = 2131364229;
        public static int ll_container = 2131364239;
        public static int ll_content = 2131364240;
        public static int ll_footer = 2131364259;
        public static int ll_header = 2131364262;
        public static int ll_indicators = 2131364264;
        public static int ll_list = 2131364271;
        public static int ll_main_guide = 2131364274;
        public static int ll_main_panel = 2131364275;
        public static int ll_photo_option = 2131364288;
        public static int ll_refresh = 2131364297;
        public static int ll_thinking = 2131364319;
        public static int markdown_view = 2131364359;
        public static int pag_bg_view = 2131364773;
        public static int pag_logo = 2131364780;
        public static int pag_wave = 2131364786;
        public static int pb_thinking = 2131364817;
        public static int pb_upload_progress = 2131364818;
        public static int preset_question_view = 2131364836;
        public static int rv = 2131365002;
        public static int rv_followup_questions = 2131365014;
        public static int rv_history = 2131365017;
        public static int rv_preset_questions = 2131365031;
        public static int rv_topics = 2131365048;
        public static int title_bar = 2131365561;
        public static int tl_tabs = 2131365570;
        public static int tv_button = 2131365702;
        public static int tv_buy_button = 2131365706;
        public static int tv_content = 2131365751;
        public static int tv_delete = 2131365796;
        public static int tv_desc = 2131365798;
        public static int tv_discount_content = 2131365805;
        public static int tv_discount_prefix = 2131365806;
        public static int tv_empty = 2131365817;
        public static int tv_error = 2131365820;
        public static int tv_full_screen = 2131365860;
        public static int tv_header_title = 2131365876;
        public static int tv_main = 2131365908;
        public static int tv_message_input = 2131365915;
        public static int tv_price = 2131365985;
        public static int tv_price_symbol = 2131365987;
        public static int tv_product_title = 2131365993;
        public static int tv_question = 2131366002;
        public static int tv_question_text = 2131366006;
        public static int tv_record_hint = 2131366022;
        public static int tv_refresh = 2131366026;
        public static int tv_result = 2131366035;
        public static int tv_sold_count = 2131366077;
        public static int tv_sub = 2131366090;
        public static int tv_subsidy_desc = 2131366091;
        public static int tv_subtitle = 2131366092;
        public static int tv_thinking = 2131366108;
        public static int tv_time = 2131366113;
        public static int tv_title = 2131366123;
        public static int tv_voice_input = 2131366154;
        public static int view_pager = 2131366269;
        public static int voice_record_view = 2131366296;

        private id() {
        }
    }

    public static final class string {
        public static int ai_name = 2131886192;
        public static int attachment_camera = 2131886696;
        public static int attachment_photo = 2131886697;
        public static int btn_go_buy = 2131886761;
        public static int cant_save_prefix = 2131886798;
        public static int chat_input_hint = 2131886818;
        public static int copied = 2131886941;
        public static int guide_subtitle = 2131887356;
        public static int more_topic = 2131887665;
        public static int solve_fail = 2131888588;
        public static int solve_in_thinking = 2131888589;
        public static int thinking_stopped = 2131888717;
        public static int voice_input_press_to_talk = 2131889950;
        public static int voice_input_release_to_end = 2131889951;

        private string() {
        }
    }

    public static final class color {
        public static int ai_button_color = 2131099688;

        private color() {
        }
    }
}
