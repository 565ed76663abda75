package com.tmall.common.community;

public final class R {

    public static final class id {

        public static int audio_board = 2131362183;
        public static int audio_play_view = 2131362184;
        public static int bottom_bar = 2131362359;
        public static int cl_ai_background = 2131362476;
        public static int cl_ai_real = 2131362477;
        public static int cl_attention = 2131362479;
        public static int cl_chat = 2131362498;
        public static int cl_comment = 2131362500;
        public static int cl_download_material = 2131362522;
        public static int cl_header = 2131362541;
        public static int cl_input = 2131362544;
        public static int cl_like = 2131362547;
        public static int cl_more = 2131362557;
        public static int cl_nick_name = 2131362560;
        public static int cl_photo = 2131362567;
        public static int cl_post = 2131362570;
        public static int cl_retract = 2131362585;
        public static int cl_same_school_tag = 2131362588;
        public static int cl_school = 2131362591;
        public static int cl_topping = 2131362622;
        public static int cl_ver_compatibility = 2131362626;
        public static int comment_audio_view = 2131362649;
        public static int cv_record = 2131362714;
        public static int et_message = 2131362848;
        public static int expression_board = 2131362909;
        public static int fl_ai_real_tag = 2131362935;
        public static int fl_ai_tag = 2131362936;
        public static int fl_avatar_list = 2131362940;
        public static int fl_benefit_link = 2131362942;
        public static int fl_content = 2131362953;
        public static int fl_label = 2131362965;
        public static int fl_link_tag = 2131362967;
        public static int fl_right_content = 2131362984;
        public static int flower_count_view = 2131363003;
        public static int group_chat = 2131363041;
        public static int group_coupon_card = 2131363044;
        public static int ib_bg1 = 2131363077;
        public static int ib_bg2 = 2131363078;
        public static int input_count_tv = 2131363103;
        public static int input_count_tv_bottom = 2131363104;
        public static int iv_ai_arrow = 2131363148;
        public static int iv_ai_real_title = 2131363155;
        public static int iv_ai_title = 2131363157;
        public static int iv_arrow = 2131363160;
        public static int iv_audio_wave = 2131363165;
        public static int iv_avatar = 2131363171;
        public static int iv_avatar_1 = 2131363175;
        public static int iv_avatar_2 = 2131363176;
        public static int iv_avatar_3 = 2131363177;
        public static int iv_benefits = 2131363186;
        public static int iv_benefits_arrow = 2131363187;
        public static int iv_chat = 2131363217;
        public static int iv_comment = 2131363225;
        public static int iv_common_arrow = 2131363228;
        public static int iv_delete_audio = 2131363259;
        public static int iv_download = 2131363266;
        public static int iv_emoji = 2131363269;
        public static int iv_emoji_bottom = 2131363270;
        public static int iv_flower_guide = 2131363291;
        public static int iv_gender = 2131363296;
        public static int iv_icon = 2131363312;
        public static int iv_join_help = 2131363320;
        public static int iv_like = 2131363325;
        public static int iv_link_tag = 2131363326;
        public static int iv_microphone = 2131363338;
        public static int iv_more = 2131363342;
        public static int iv_official_auth = 2131363349;
        public static int iv_post_status = 2131363373;
        public static int iv_retract = 2131363399;
        public static int iv_same_school_tag = 2131363406;
        public static int iv_special_link = 2131363431;
        public static int iv_stop_wave = 2131363440;
        public static int iv_switch = 2131363449;
        public static int iv_switch_bottom = 2131363450;
        public static int iv_topping = 2131363471;
        public static int iv_unlock_arrow = 2131363475;
        public static int iv_ver_compatibility = 2131363482;
        public static int iv_ver_content = 2131363483;
        public static int iv_ver_title = 2131363484;
        public static int ll_common_link = 2131364238;
        public static int ll_download = 2131364251;
        public static int ll_dynamic_text = 2131364252;
        public static int ll_flower_guide = 2131364256;
        public static int ll_flower_list = 2131364257;
        public static int ll_price = 2131364291;
        public static int ll_tag = 2131364317;
        public static int ll_tail = 2131364318;
        public static int ll_unlock_now = 2131364326;
        public static int message_ed = 2131364406;
        public static int pag_audio_guide = 2131364769;
        public static int pag_audio_play = 2131364770;
        public static int pag_audio_wave = 2131364771;
        public static int pag_like = 2131364778;
        public static int pag_record_tip = 2131364783;
        public static int photo_iv = 2131364824;
        public static int photo_iv_bottom = 2131364825;
        public static int post_vote = 2131364834;
        public static int progressView = 2131364843;
        public static int recording_panel = 2131364914;
        public static int rv_photo = 2131365025;
        public static int send_btn_container = 2131365377;
        public static int send_panel = 2131365381;
        public static int send_tv = 2131365382;
        public static int send_tv_bottom = 2131365383;
        public static int triple_avatar_view = 2131365616;
        public static int tv_ai_content = 2131365664;
        public static int tv_ai_real_content = 2131365666;
        public static int tv_attention = 2131365680;
        public static int tv_audio_time = 2131365682;
        public static int tv_benefit_title = 2131365697;
        public static int tv_chat = 2131365726;
        public static int tv_comment = 2131365739;
        public static int tv_common_title = 2131365743;
        public static int tv_countdown = 2131365760;
        public static int tv_download = 2131365809;
        public static int tv_duration = 2131365812;
        public static int tv_dynamic_text = 2131365813;
        public static int tv_file_size = 2131365837;
        public static int tv_flower_guide1 = 2131365845;
        public static int tv_flower_guide2 = 2131365846;
        public static int tv_flower_nickname = 2131365847;
        public static int tv_flower_send = 2131365851;
        public static int tv_flower_x = 2131365852;
        public static int tv_gesture_tip = 2131365864;
        public static int tv_goods_price = 2131365870;
        public static int tv_goods_title = 2131365871;
        public static int tv_like = 2131365895;
        public static int tv_nick_name = 2131365932;
        public static int tv_post_content = 2131365977;
        public static int tv_press_say = 2131365984;
        public static int tv_price = 2131365985;
        public static int tv_purchased = 2131365999;
        public static int tv_receive = 2131366016;
        public static int tv_record_time = 2131366023;
        public static int tv_right = 2131366041;
        public static int tv_same_school_tag = 2131366047;
        public static int tv_school = 2131366054;
        public static int tv_status = 2131366084;
        public static int tv_subtitle = 2131366092;
        public static int tv_title = 2131366123;
        public static int tv_topping = 2131366134;
        public static int tv_unlock_now = 2131366138;
        public static int view_stop = 2131366277;

        private id() {
        }
    }

    public static final class drawable {
        public static int bg_ffe5e5_corner_8 = 2131231213;
        public static int bg_group_coupon_long = 2131231232;
        public static int bg_group_coupon_short = 2131231233;
        public static int ic_comment_wave = 2131231752;
        public static int ic_help_ta = 2131231890;
        public static int ic_join_group = 2131231907;
        public static int ic_orange_unknown = 2131231979;
        public static int ic_post_wave = 2131232022;

        private drawable() {
        }
    }

    public static final class layout {
        public static int dialog_input_comment_and_reply = 2131558682;
        public static int layout_group_coupon_card = 2131559193;
        public static int layout_message_et_im = 2131559194;
        public static int layout_message_et_post = 2131559195;
        public static int view_comment_audio = 2131559642;
        public static int view_find_partner = 2131559650;
        public static int view_post_audio = 2131559667;
        public static int view_post_audio_board = 2131559668;

        private layout() {
        }
    }

    public static final class string {
        public static int audio_too_low = 2131886700;
        public static int audio_upload_failed = 2131886701;
        public static int countdown_default = 2131886944;
        public static int countdown_remain_format = 2131886945;
        public static int coupon_price_format = 2131886946;
        public static int coupon_start_fee_format = 2131886947;
        public static int finished = 2131887279;
        public static int group_fail_reason = 2131887352;
        public static int group_success = 2131887353;
        public static int happy_to_group_success = 2131887364;
        public static int helped = 2131887370;
        public static int im_audio_send_tip = 2131887424;
        public static int not_started = 2131887773;
        public static int only_one_voice_record = 2131887813;
        public static int recording_too_short = 2131888186;
        public static int see_group = 2131888453;
        public static int succeed = 2131888664;
        public static int thank_to_group_success = 2131888712;

        private string() {
        }
    }


}
