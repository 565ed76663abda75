package com.tmall.campus.members;

public final class R {
    public static final class color {
        public static int union_pay_highlight_keyword = 2131100514;

        private color() {
        }
    }

    public static final class drawable {
        public static int auth_btn_bg = 2131230903;
        public static int bg_dialog_password = 2131231186;
        public static int bg_member_code_svip = 2131231254;
        public static int bg_member_code_vip = 2131231255;
        public static int bg_member_open_guide = 2131231256;
        public static int bg_member_svip = 2131231257;
        public static int bg_member_vip = 2131231258;
        public static int bg_paid_member_code = 2131231283;
        public static int bg_paid_member_root = 2131231284;
        public static int bg_pay_method_badge = 2131231294;
        public static int bg_tag = 2131231402;
        public static int ic_add = 2131231607;
        public static int ic_ali_pay = 2131231635;
        public static int ic_bg_store = 2131231698;
        public static int ic_member_save_money = 2131231941;
        public static int ic_open_arrow = 2131231977;
        public static int ic_open_guide_arrow = 2131231978;
        public static int ic_pay_checked = 2131231986;
        public static int ic_pay_success = 2131231987;
        public static int ic_quick_payment = 2131232043;
        public static int ic_save_money = 2131232080;
        public static int ic_svip_badge = 2131232137;
        public static int ic_svip_title_bg = 2131232139;
        public static int ic_use_tip = 2131232196;
        public static int ic_vip_badge = 2131232201;
        public static int ic_vip_title_bg = 2131232203;
        public static int ic_wx_pay = 2131232242;
        public static int member_code_error = 2131232630;
        public static int member_code_guide = 2131232631;
        public static int member_code_mask = 2131232632;
        public static int pay_card = 2131232747;
        public static int round_card_bg = 2131232841;
        public static int selector_complete_btn = 2131232977;
        public static int selector_method_check = 2131232978;
        public static int shape_complete_btn = 2131232992;
        public static int shape_complete_btn_pressed = 2131232993;
        public static int union_pay_btn_bg = 2131233238;
        public static int union_pay_container_bg_4 = 2131233239;
        public static int union_pay_container_bg_8 = 2131233240;

        private drawable() {
        }
    }

    public static final class id {
        public static int ad_container = 2131361891;
        public static int badge_tv = 2131362195;
        public static int banner_fl = 2131362197;
        public static int bar_code_iv = 2131362200;
        public static int bind_card_view = 2131362353;
        public static int bind_tb_tv = 2131362354;
        public static int cancel_btn = 2131362413;
        public static int checked_cb = 2131362458;
        public static int cl_open_guide = 2131362564;
        public static int cl_root = 2131362587;
        public static int cl_store_info = 2131362605;
        public static int cl_wx_pay = 2131362630;
        public static int close_btn = 2131362639;
        public static int confirm_button = 2131362668;
        public static int content_tv = 2131362687;
        public static int discount_amount_tv = 2131362764;
        public static int fl_cancel = 2131362946;
        public static int fl_open_hot_area = 2131362976;
        public static int group_container = 2131363042;
        public static int icon_iv = 2131363081;
        public static int iv_arrow = 2131363160;
        public static int iv_back = 2131363179;
        public static int iv_bg = 2131363188;
        public static int iv_bg_arrow = 2131363190;
        public static int iv_cancel = 2131363205;
        public static int iv_content = 2131363238;
        public static int iv_discount_tip = 2131363264;
        public static int iv_logo = 2131363330;
        public static int iv_pay = 2131363353;
        public static int iv_save_logo = 2131363408;
        public static int iv_use_tip = 2131363478;
        public static int iv_vip_badge = 2131363487;
        public static int iv_vip_title_bg = 2131363489;
        public static int ll_pay_guide = 2131364287;
        public static int ll_use_tips = 2131364328;
        public static int loading_container = 2131364345;
        public static int member_code_container = 2131364396;
        public static int member_code_title_tv = 2131364397;
        public static int member_fragment = 2131364398;
        public static int method_check_box = 2131364409;
        public static int password_edit = 2131364805;
        public static int pay_card_container = 2131364809;
        public static int pay_line_view = 2131364810;
        public static int pay_method_rv = 2131364811;
        public static int pay_settings_btn = 2131364812;
        public static int qr_code_iv = 2131364890;
        public static int quick_pay_action_btn = 2131364891;
        public static int quick_pay_container = 2131364892;
        public static int quick_pay_iv = 2131364893;
        public static int quick_pay_subtitle_tv = 2131364894;
        public static int quick_pay_tip_tv = 2131364895;
        public static int quick_pay_title_tv = 2131364896;
        public static int refresh_btn = 2131364924;
        public static int refresh_fail_container = 2131364925;
        public static int status_bar_placeholder = 2131365460;
        public static int store_name_tv = 2131365469;
        public static int sub_list_container = 2131365471;
        public static int subtitle_tv = 2131365474;
        public static int tag_container = 2131365501;
        public static int tb_bind_guide_container = 2131365516;
        public static int title_bar = 2131365561;
        public static int title_tv = 2131365568;
        public static int top_frame = 2131365593;
        public static int tv_bind_tip = 2131365698;
        public static int tv_bind_title = 2131365699;
        public static int tv_dialog_content = 2131365803;
        public static int tv_dialog_title = 2131365804;
        public static int tv_finish = 2131365839;
        public static int tv_guide_subtitle = 2131365873;
        public static int tv_guide_title = 2131365874;
        public static int tv_next_action = 2131365931;
        public static int tv_open = 2131365952;
        public static int tv_pay = 2131365963;
        public static int tv_store_name = 2131366087;
        public static int tv_title = 2131366123;
        public static int tv_use_tip = 2131366143;
        public static int tv_vip_title = 2131366153;
        public static int union_pay_action_btn = 2131366204;
        public static int union_pay_container = 2131366205;
        public static int union_pay_iv = 2131366206;
        public static int union_pay_title_tv = 2131366207;
        public static int view_gap = 2131366260;
        public static int vip_title_container = 2131366293;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_member_code = 2131558465;
        public static int activity_order_details = 2131558468;
        public static int dialog_item_pay_method = 2131558684;
        public static int dialog_item_tag_view = 2131558685;
        public static int dialog_password = 2131558696;
        public static int dialog_pay_method = 2131558697;
        public static int dialog_subitem_pay_method = 2131558706;
        public static int dialog_unionpay_sign_success = 2131558710;
        public static int dialog_use_tip = 2131558712;
        public static int fragment_members = 2131558753;
        public static int item_member_pay_method = 2131558874;

        private layout() {
        }
    }

    public static final class string {
        public static int active_quick_pay_protocol = 2131886116;
        public static int active_quick_pay_subtitle = 2131886117;
        public static int active_quick_pay_title = 2131886118;
        public static int amount_display = 2131886438;
        public static int app_pay_done_title = 2131886606;
        public static int app_pay_success_title = 2131886607;
        public static int bind_card_tips = 2131886736;
        public static int bind_payment_method_tooltip = 2131886739;
        public static int btn_activated = 2131886755;
        public static int btn_cancel = 2131886756;
        public static int btn_complete = 2131886757;
        public static int btn_confirm = 2131886758;
        public static int btn_forgot_password = 2131886760;
        public static int btn_ok = 2131886763;
        public static int member_code_ali_pay = 2131887597;
        public static int member_code_alipay_error = 2131887598;
        public static int member_code_error_tips = 2131887599;
        public static int member_code_pay_tip = 2131887600;
        public static int member_code_pocket_pay = 2131887601;
        public static int member_code_pocketpay_error = 2131887602;
        public static int member_code_refresh = 2131887603;
        public static int member_code_refresh_tip = 2131887604;
        public static int member_code_use_tip = 2131887605;
        public static int member_code_wx_pay = 2131887606;
        public static int member_code_wxpay_error = 2131887607;
        public static int members_auth_btn = 2131887629;
        public static int members_auth_content = 2131887630;
        public static int members_auth_title = 2131887631;
        public static int members_code_tips = 2131887632;
        public static int members_page_title = 2131887633;
        public static int one_key_activated = 2131887807;
        public static int open_campus_quick_payment = 2131887816;
        public static int open_paid_member_subtitle = 2131887817;
        public static int open_paid_member_title = 2131887818;
        public static int open_quick_payment_tooltip = 2131887819;
        public static int order_invalid_tooltip = 2131887829;
        public static int order_pwd_lock_tooltip = 2131887833;
        public static int paid_member = 2131887845;
        public static int password_error_tooltip = 2131887862;
        public static int pay_beneficiary = 2131887869;
        public static int pay_method_cancel = 2131887870;
        public static int pay_method_get_failed = 2131887871;
        public static int pay_method_show_more = 2131887872;
        public static int pay_method_subtitle = 2131887873;
        public static int pay_method_title = 2131887874;
        public static int pay_password_confirm_tooltip = 2131887875;
        public static int pay_settings = 2131887878;
        public static int pay_status_success_title = 2131887881;
        public static int protocol_keyword_color = 2131888056;
        public static int protocol_keyword_quick_pay = 2131888057;
        public static int quick_pay_activated = 2131888158;
        public static int quick_pay_activated_title = 2131888159;
        public static int quick_pay_active_tips = 2131888160;
        public static int union_pay_benefit_empty = 2131889831;
        public static int union_pay_benefit_tips = 2131889832;
        public static int union_pay_guide_activate_btn = 2131889835;
        public static int union_pay_guide_content = 2131889836;
        public static int union_pay_guide_title = 2131889837;
        public static int union_pay_highlight_keyword = 2131889838;
        public static int union_pay_sign_failed = 2131889840;
        public static int union_pay_sign_success = 2131889841;
        public static int unionpay_guide_install_btn = 2131889842;
        public static int unionpay_install_guide_content = 2131889843;
        public static int unionpay_install_guide_title = 2131889844;
        public static int view_orders = 2131889942;
        public static int vip_title_svip = 2131889945;
        public static int vip_title_vip = 2131889946;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_AppCompat_Translucent = 2131952191;

        private style() {
        }
    }
}
