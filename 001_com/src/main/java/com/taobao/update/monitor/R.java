package com.taobao.update.monitor;

public final class R {

    public static final class anim {
        public static int dialog_main_hide_amination = 2130772017;
        public static int dialog_main_show_amination = 2130772018;
        public static int dialog_root_hide_amin = 2130772023;
        public static int dialog_root_show_amin = 2130772024;

        private anim() {
        }
    }

    public static final class attr {
        public static int cardBackgroundColor = 2130968742;
        public static int cardCornerRadius = 2130968743;
        public static int cardElevation = 2130968744;
        public static int cardMaxElevation = 2130968746;
        public static int cardPreventCornerOverlap = 2130968747;
        public static int cardUseCompatPadding = 2130968748;
        public static int contentPadding = 2130968857;
        public static int contentPaddingBottom = 2130968858;
        public static int contentPaddingLeft = 2130968860;
        public static int contentPaddingRight = 2130968861;
        public static int contentPaddingTop = 2130968863;

        private attr() {
        }
    }

    public static final class color {
        public static int B_A = 2131099648;
        public static int C_white = 2131099649;
        public static int E_black_light_3 = 2131099650;
        public static int F_black_light_4 = 2131099651;
        public static int G = 2131099652;
        public static int G_black_light_5 = 2131099653;
        public static int H_orange_light_1 = 2131099654;
        public static int K_black_light_6 = 2131099655;
        public static int T = 2131099656;
        public static int cardview_dark_background = 2131099803;
        public static int cardview_light_background = 2131099804;
        public static int cardview_shadow_end_color = 2131099805;
        public static int cardview_shadow_start_color = 2131099806;
        public static int orange = 2131100255;
        public static int thumbColor = 2131100388;
        public static int transparent = 2131100404;

        private color() {
        }
    }

    public static final class dimen {
        public static int cardview_compat_inset_shadow = 2131165374;
        public static int cardview_default_elevation = 2131165375;
        public static int cardview_default_radius = 2131165376;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int background_transparent = 2131230908;
        public static int bundle_bg = 2131231465;
        public static int button = 2131231466;
        public static int button_bg_gray = 2131231467;
        public static int button_bg_normal = 2131231468;
        public static int button_text_normal = 2131231469;
        public static int cancel = 2131231471;
        public static int checkbox = 2131231485;
        public static int checkbox_locked = 2131231486;
        public static int checkbox_locked_unchecked = 2131231487;
        public static int checkbox_normal = 2131231488;
        public static int checkbox_on = 2131231489;
        public static int custorm_button = 2131231492;
        public static int dialog_background = 2131231504;
        public static int progress = 2131232761;
        public static int progress_bg = 2131232764;
        public static int progress_drawable = 2131232765;
        public static int progress_horizontal_bg = 2131232766;
        public static int shape_button_gray_dw = 2131232985;
        public static int shape_button_gray_nm = 2131232986;
        public static int shape_button_normal_ds = 2131232987;
        public static int shape_button_normal_dw = 2131232988;
        public static int shape_button_normal_gray_dw = 2131232989;
        public static int shape_button_normal_gray_nm = 2131232990;
        public static int shape_button_normal_nm = 2131232991;
        public static int update_logo = 2131233241;

        private drawable() {
        }
    }

    public static final class id {
        public static int card_view = 2131362418;
        public static int close_btn = 2131362639;
        public static int downloadBar = 2131362773;
        public static int downloadImage = 2131362774;
        public static int downloadText = 2131362775;
        public static int image_button = 2131363088;
        public static int line = 2131364208;
        public static int message_scrollView = 2131364407;
        public static int pb1 = 2131364813;
        public static int shape_bacground = 2131365391;
        public static int text_content = 2131365533;
        public static int text_title = 2131365538;
        public static int title_image = 2131365566;
        public static int tvUpdatePercent = 2131365647;
        public static int update_button_accept = 2131366213;
        public static int update_button_cancel = 2131366214;
        public static int update_contentDialog = 2131366215;
        public static int update_dialog_content = 2131366216;
        public static int update_dialog_rootView = 2131366217;
        public static int update_message = 2131366218;
        public static int update_rootDialog = 2131366219;
        public static int update_title = 2131366220;

        private id() {
        }
    }

    public static final class layout {
        public static int custom_update_dialog = 2131558631;
        public static int update_coerce = 2131559604;
        public static int update_dialog = 2131559605;
        public static int update_notification = 2131559607;

        private layout() {
        }
    }

    public static final class string {
        public static int atlasdd_deploy_sucess_tip = 2131886695;
        public static int confirm_forceupdate_cancel = 2131886919;
        public static int confirm_forceupdate_install = 2131886920;
        public static int confirm_install_hint = 2131886921;
        public static int confirm_install_hint1 = 2131886922;
        public static int dialog_message_update_newversion = 2131887093;
        public static int dialog_title_update_progress = 2131887100;
        public static int exit = 2131887196;
        public static int install = 2131887457;
        public static int notice_errorupdate = 2131887777;
        public static int notice_noupdate = 2131887778;
        public static int notice_undercapacity = 2131887779;
        public static int notice_update_app = 2131887780;
        public static int notice_update_checking = 2131887781;
        public static int notice_update_err_io = 2131887782;
        public static int notice_update_err_md5 = 2131887783;
        public static int notice_update_err_network = 2131887784;
        public static int notice_update_err_nonetwork = 2131887785;
        public static int notice_update_err_url = 2131887786;
        public static int notice_update_service_err = 2131887787;
        public static int updata_lephone_text = 2131889854;
        public static int updata_shakira_text = 2131889855;
        public static int update_no_network = 2131889858;
        public static int update_no_sdcard = 2131889859;
        public static int update_no_sdcard_space = 2131889860;
        public static int update_notification_downloading = 2131889861;
        public static int update_notification_error = 2131889862;
        public static int update_notification_fail = 2131889863;
        public static int update_notification_finish = 2131889864;
        public static int update_notification_start = 2131889865;

        private string() {
        }
    }

    public static final class style {
        public static int Base_CardView = 2131951652;
        public static int CardView = 2131951883;
        public static int CardView_Dark = 2131951884;
        public static int CardView_Light = 2131951885;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CardView = {16843071, 16843072, 2130968742, 2130968743, 2130968744, 2130968746, 2130968747, 2130968748, 2130968857, 2130968858, 2130968860, 2130968861, 2130968863};
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth = 0;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;

        private styleable() {
        }
    }
}
