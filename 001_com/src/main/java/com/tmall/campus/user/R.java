package com.tmall.campus.user;

public final class R {

    public static final class color {
        private color() {}

        public static int aliuser_new_edit_text_color = 0x7f060056;
    }

    public static final class dimen {
        private dimen() {}

        public static int android_statusBarHeight = 0x7f070097;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_eleme_auth = 0x7f0801da;
        public static int bg_eleme_auth_btn = 0x7f0801db;
        public static int bg_region_letter = 0x7f080281;
        public static int ic_login_down_arrow = 0x7f0804b4;
        public static int ic_notify = 0x7f0804e6;
        public static int ic_title_label = 0x7f08059a;
        public static int user_guide_logo = 0x7f0809de;
        public static int user_logo_login_top = 0x7f0809df;
        public static int user_logo_verify_code = 0x7f0809e0;
        public static int user_navigator_back = 0x7f0809e1;
        public static int user_navigator_close = 0x7f0809e2;
        public static int user_protocol_check = 0x7f0809e3;
        public static int user_protocol_checked = 0x7f0809e4;
        public static int user_selector_input = 0x7f0809e5;
        public static int user_selector_login_btn = 0x7f0809e6;
        public static int user_selector_login_btn_text_color = 0x7f0809e7;
        public static int user_selector_protocol = 0x7f0809e8;
        public static int user_selector_sms_btn_color = 0x7f0809e9;
        public static int user_selector_verification_code_btn = 0x7f0809ea;
        public static int user_shape_login_btn = 0x7f0809eb;
        public static int user_shape_login_btn_pressed = 0x7f0809ec;
        public static int user_taobao_logo = 0x7f0809ed;
    }

    public static final class id {
        private id() {
        }

        public static int agree_btn = 0x7f0a0071;
        public static int ali_user_login_alipay_login_tv = 0x7f0a007c;
        public static int aliuser_change_login = 0x7f0a008a;
        public static int aliuser_check_rl = 0x7f0a008b;
        public static int aliuser_containers_sv = 0x7f0a008c;
        public static int aliuser_login_avatar = 0x7f0a009d;
        public static int aliuser_login_history_ll = 0x7f0a00a0;
        public static int aliuser_login_login_btn = 0x7f0a00a1;
        public static int aliuser_login_login_btn_ll = 0x7f0a00a2;
        public static int aliuser_login_mobile_clear_iv = 0x7f0a00a3;
        public static int aliuser_login_mobile_et = 0x7f0a00a4;
        public static int aliuser_login_mobile_tv = 0x7f0a00a5;
        public static int aliuser_login_normal_ll = 0x7f0a00a6;
        public static int aliuser_login_send_smscode_btn = 0x7f0a00aa;
        public static int aliuser_login_sms_code_secondary_title_tv = 0x7f0a00ad;
        public static int aliuser_login_sms_code_view = 0x7f0a00ae;
        public static int aliuser_login_switch_face_login = 0x7f0a00af;
        public static int aliuser_login_switch_more_login = 0x7f0a00b0;
        public static int aliuser_login_switch_pwdlogin = 0x7f0a00b1;
        public static int aliuser_onekey_login_account_tv = 0x7f0a00c1;
        public static int aliuser_onekey_login_bottom_area = 0x7f0a00c2;
        public static int aliuser_onekey_login_btn = 0x7f0a00c3;
        public static int aliuser_onekey_login_menu = 0x7f0a00c4;
        public static int aliuser_operation_agree = 0x7f0a00c9;
        public static int aliuser_operation_disagree = 0x7f0a00ca;
        public static int aliuser_operation_sencondary_tip = 0x7f0a00cb;
        public static int aliuser_operation_tip = 0x7f0a00cc;
        public static int aliuser_protocol_tv = 0x7f0a00cf;
        public static int aliuser_reg_checkbox = 0x7f0a00e3;
        public static int aliuser_reg_tv = 0x7f0a00e7;
        public static int aliuser_region_tv = 0x7f0a00ea;
        public static int aliuser_register_sms_code_et = 0x7f0a00f9;
        public static int aliuser_root_ll = 0x7f0a00fd;
        public static int aliuser_switch_recommend_login = 0x7f0a010b;
        public static int aliuser_user_login_ll = 0x7f0a010f;
        public static int back_btn = 0x7f0a018f;
        public static int contact_item_head = 0x7f0a0370;
        public static int contact_item_header_text = 0x7f0a0371;
        public static int contacts_letters_list = 0x7f0a0374;
        public static int content_container = 0x7f0a0378;
        public static int content_tv = 0x7f0a037f;
        public static int gap = 0x7f0a04c9;
        public static int login_with_phone_btn = 0x7f0a09fe;
        public static int logo_iv = 0x7f0a09ff;
        public static int navigator_iv = 0x7f0a0b63;
        public static int protocol_cb = 0x7f0a0bf4;
        public static int protocol_tv = 0x7f0a0bf7;
        public static int region_name = 0x7f0a0c40;
        public static int region_number = 0x7f0a0c41;
        public static int region_select = 0x7f0a0c42;
        public static int register_list = 0x7f0a0c43;
        public static int reject_btn = 0x7f0a0c44;
        public static int tb_onekey_login_btn = 0x7f0a0e8d;
        public static int tips_tv = 0x7f0a0eb5;
        public static int title_bar = 0x7f0a0eb9;
        public static int title_tv = 0x7f0a0ec0;
        public static int tv_dialog_content = 0x7f0a0fab;
        public static int tv_dialog_title = 0x7f0a0fac;
        public static int tv_negative = 0x7f0a1027;
        public static int tv_positive = 0x7f0a1057;
    }

    public static final class layout {
        private layout() {}

        public static int activity_eleme_auth = 0x7f0d0036;
        public static int aliuser_reg_protocol_dialog = 0x7f0d0093;
        public static int aliuser_region = 0x7f0d0094;
        public static int aliuser_register_region = 0x7f0d0095;
        public static int common_check_protocol = 0x7f0d00e1;
        public static int fragment_guide = 0x7f0d015c;
        public static int fragment_mobile_login_two_step = 0x7f0d0162;
        public static int fragment_onekey_login = 0x7f0d0164;
        public static int fragment_sms_code = 0x7f0d016c;
        public static int item_eleme_auth = 0x7f0d01c1;
        public static int user_dialog_third_service = 0x7f0d04ba;
        public static int user_navigator = 0x7f0d04bb;
    }

    public static final class string {
        private string() {}

        public static int account_binding_agreement = 0x7f12001e;
        public static int account_binding_agreement_url = 0x7f12001f;
        public static int aliuser_alipay_protocal = 0x7f1200a9;
        public static int aliuser_policy_protocal = 0x7f120108;
        public static int aliuser_policy_protocal_url = 0x7f120109;
        public static int aliuser_protocal_text = 0x7f12010a;
        public static int aliuser_reg_protocol_autoreg = 0x7f120118;
        public static int aliuser_signup_verification_reGetCode2 = 0x7f120132;
        public static int aliuser_tb_protocal = 0x7f12014d;
        public static int aliuser_tb_protocal_url = 0x7f12014e;
        public static int eleme_auth_account_binding = 0x7f12041e;
        public static int eleme_auth_agree = 0x7f12041f;
        public static int eleme_auth_agree_btn = 0x7f120420;
        public static int eleme_auth_loading_tips = 0x7f120421;
        public static int eleme_auth_reject_btn = 0x7f120422;
        public static int eleme_auth_think_again = 0x7f120423;
        public static int eleme_auth_tip = 0x7f120424;
        public static int eleme_auth_title = 0x7f120425;
        public static int eleme_privacy_policy = 0x7f120426;
        public static int eleme_privacy_policy_url = 0x7f120427;
        public static int eleme_protocol_keyword_color = 0x7f120428;
        public static int eleme_protocol_tooltip = 0x7f120429;
        public static int eleme_user_service_agreement = 0x7f12042a;
        public static int eleme_user_service_agreement_url = 0x7f12042b;
        public static int protocol_agree_btn_text = 0x7f1207b6;
        public static int protocol_reject_btn_text = 0x7f1207ba;
        public static int user_bind_taobao_content = 0x7f120ef2;
        public static int user_bind_taobao_error_toast = 0x7f120ef3;
        public static int user_bind_taobao_title = 0x7f120ef4;
        public static int user_cancel = 0x7f120ef5;
        public static int user_deactivate_account_cancel = 0x7f120ef7;
        public static int user_deactivate_account_confirm = 0x7f120ef8;
        public static int user_deactivate_account_content = 0x7f120ef9;
        public static int user_deactivate_account_title = 0x7f120efa;
        public static int user_default_nick = 0x7f120efb;
        public static int user_enter_code_tooltip = 0x7f120efc;
        public static int user_guide_tips = 0x7f120efd;
        public static int user_login_with_phone = 0x7f120eff;
        public static int user_logout_cancel_btn = 0x7f120f00;
        public static int user_logout_confirm_btn = 0x7f120f01;
        public static int user_logout_confirm_content = 0x7f120f02;
        public static int user_not_bind_taobao_content = 0x7f120f03;
        public static int user_other_phone_login = 0x7f120f04;
        public static int user_send_code_phone = 0x7f120f05;
        public static int user_sent_sms_code = 0x7f120f06;
        public static int user_session_invalid_tooltip = 0x7f120f07;
        public static int user_start_login_tooltip = 0x7f120f08;
        public static int user_sure_to_giveUp = 0x7f120f09;
        public static int user_sure_to_giveUp_taobao = 0x7f120f0a;
        public static int user_tb_onekey_login = 0x7f120f0b;
        public static int user_to_bind = 0x7f120f0c;
        public static int user_trust_login_tooltip = 0x7f120f0d;
        public static int user_update_fail_tooltip = 0x7f120f0e;
        public static int user_update_tooltips = 0x7f120f0f;
    }

    public static final class style {
        private style() {}

        public static int CampusUserButtonStyle = 0x7f130109;
        public static int CampusVerifyButtonStyle = 0x7f13010a;
        public static int LoginTheme = 0x7f13015f;
        public static int UserLogo = 0x7f1302b6;
    }
}
