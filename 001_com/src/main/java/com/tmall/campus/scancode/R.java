package com.tmall.campus.scancode;

public final class R {

    public static final class attr {

        public static int borderWidth;
        public static int cornerRadius;
        public static int lineWidth;

        private attr() {
        }

        static {
            borderWidth = 2130968704;
            cornerRadius = 2130968874;
            lineWidth = 2130969467;
        }
    }

    public static final class color {

        public static int black;
        public static int colorAccent;
        public static int colorPrimary;
        public static int colorPrimaryDark;
        public static int purple_200;
        public static int purple_500;
        public static int purple_700;
        public static int semitransparent_cover_color;
        public static int teal_200;
        public static int teal_700;
        public static int white;

        private color() {
        }

        static {
            black = 2131099794;
            colorAccent = 2131099925;
            colorPrimary = 2131099926;
            colorPrimaryDark = 2131099927;
            purple_200 = 2131100313;
            purple_500 = 2131100314;
            purple_700 = 2131100315;
            semitransparent_cover_color = 2131100349;
            teal_200 = 2131100373;
            teal_700 = 2131100374;
            white = 2131100519;
        }
    }

    public static final class drawable {

        public static int bg_circle_trans;
        public static int bg_circle_white;
        public static int bg_scan_line;
        public static int bg_trans_scan_tab;
        public static int ic_ai_not_sel;
        public static int ic_ai_sel;
        public static int ic_album;
        public static int ic_import_album;
        public static int ic_photo_confirm;
        public static int ic_reshot;
        public static int ic_rotate;
        public static int ic_torch_off;
        public static int ic_torch_on;
        public static int rec_left_bottom;
        public static int rec_left_top;
        public static int rec_right_bottom;
        public static int rec_right_top;
        public static int scan_ld;
        public static int scan_lu;
        public static int scan_rd;
        public static int scan_ru;
        public static int take_a_shot;
        public static int torch_off;
        public static int torch_on;

        private drawable() {
        }

        static {
            bg_circle_trans = 2131231156;
            bg_circle_white = 2131231157;
            bg_scan_line = 2131231371;
            bg_trans_scan_tab = 2131231412;
            ic_ai_not_sel = 2131231615;
            ic_ai_sel = 2131231627;
            ic_album = 2131231634;
            ic_import_album = 2131231897;
            ic_photo_confirm = 2131231990;
            ic_reshot = 2131232059;
            ic_rotate = 2131232072;
            ic_torch_off = 2131232166;
            ic_torch_on = 2131232167;
            rec_left_bottom = 2131232834;
            rec_left_top = 2131232835;
            rec_right_bottom = 2131232836;
            rec_right_top = 2131232837;
            scan_ld = 2131232842;
            scan_lu = 2131232843;
            scan_rd = 2131232844;
            scan_ru = 2131232845;
            take_a_shot = 2131233010;
            torch_off = 2131233033;
            torch_on = 2131233034;
        }
    }

    public static final class id {

        public static int border_view;
        public static int btn_album;
        public static int cardview;
        public static int cl_ad;
        public static int crop_view;
        public static int fl_ad_container;
        public static int fl_title;
        public static int imageview;
        public static int iv_album;
        public static int iv_back;
        public static int iv_config;
        public static int iv_confirm;
        public static int iv_gif;
        public static int iv_scan;
        public static int iv_take_a_shot;
        public static int iv_torch;
        public static int ll_op;
        public static int ll_tab;
        public static int rl_tab_selector;
        public static int scale_finder_view;
        public static int scan_back;
        public static int scan_ray_container;
        public static int scan_ray_view;
        public static int scan_title_bar;
        public static int surfaceView;
        public static int textureView;
        public static int top_view;
        public static int torch_image_view;
        public static int torch_tips_view;
        public static int tv_ai_not_sel;
        public static int tv_ai_sel;
        public static int tv_edit_tip;
        public static int tv_import_album;
        public static int tv_records;
        public static int tv_reshot;
        public static int tv_rotate;
        public static int tv_scan;
        public static int tv_shot_for_answer;
        public static int txt_qr_barcode_tip;

        private id() {
        }

        static {
            border_view = 2131362357;
            btn_album = 2131362378;
            cardview = 2131362419;
            cl_ad = 2131362471;
            crop_view = 2131362703;
            fl_ad_container = 2131362931;
            fl_title = 2131362995;
            imageview = 2131363095;
            iv_album = 2131363158;
            iv_back = 2131363179;
            iv_config = 2131363235;
            iv_confirm = 2131363236;
            iv_gif = 2131363297;
            iv_scan = 2131363410;
            iv_take_a_shot = 2131363455;
            iv_torch = 2131363472;
            ll_op = 2131364283;
            ll_tab = 2131364315;
            rl_tab_selector = 2131364979;
            scale_finder_view = 2131365061;
            scan_back = 2131365064;
            scan_ray_container = 2131365067;
            scan_ray_view = 2131365068;
            scan_title_bar = 2131365069;
            surfaceView = 2131365478;
            textureView = 2131365548;
            top_view = 2131365597;
            torch_image_view = 2131365598;
            torch_tips_view = 2131365599;
            tv_ai_not_sel = 2131365665;
            tv_ai_sel = 2131365667;
            tv_edit_tip = 2131365816;
            tv_import_album = 2131365881;
            tv_records = 2131366024;
            tv_reshot = 2131366034;
            tv_rotate = 2131366045;
            tv_scan = 2131366053;
            tv_shot_for_answer = 2131366071;
            txt_qr_barcode_tip = 2131366183;
        }
    }

    public static final class layout {

        public static int activity_tools_capture;
        public static int layout_torch;
        public static int title_bar_scan;
        public static int view_camera;
        public static int view_ma_tool_top;

        private layout() {
        }

        static {
            activity_tools_capture = 2131558497;
            layout_torch = 2131559207;
            title_bar_scan = 2131559554;
            view_camera = 2131559628;
            view_ma_tool_top = 2131559658;
        }
    }

    public static final class raw {

        public static int beep;

        private raw() {
        }

        static {
            beep = 2131820544;
        }
    }

    public static final class string {

        public static int ai;
        public static int camera_no_permission;
        public static int camera_open_error;
        public static int dummy_facepay_scan_tip;
        public static int grant_storage_permission;
        public static int image_save_fail;
        public static int image_upload_fail;
        public static int import_album;
        public static int not_support_url;
        public static int parallel_tag;
        public static int reshot;
        public static int rotate;
        public static int scan;
        public static int scan_title_album;
        public static int scan_title_back;
        public static int scancode_close_torch;
        public static int scancode_code_type;
        public static int scancode_confirm;
        public static int scancode_open_torch;
        public static int select_one_for_answer;

        private string() {
        }

        static {
            ai = 2131886149;
            camera_no_permission = 2131886779;
            camera_open_error = 2131886780;
            dummy_facepay_scan_tip = 2131887117;
            grant_storage_permission = 2131887350;
            image_save_fail = 2131887434;
            image_upload_fail = 2131887439;
            import_album = 2131887441;
            not_support_url = 2131887774;
            parallel_tag = 2131887854;
            reshot = 2131888210;
            rotate = 2131888220;
            scan = 2131888252;
            scan_title_album = 2131888255;
            scan_title_back = 2131888256;
            scancode_close_torch = 2131888257;
            scancode_code_type = 2131888258;
            scancode_confirm = 2131888259;
            scancode_open_torch = 2131888260;
            select_one_for_answer = 2131888455;
        }
    }

    public static final class styleable {

        public static int[] DividedBorderView;
        public static int DividedBorderView_borderWidth;
        public static int DividedBorderView_cornerRadius;
        public static int DividedBorderView_lineWidth;

        private styleable() {
        }

        static {
            DividedBorderView_borderWidth = 0;
            DividedBorderView_cornerRadius = 1;
            DividedBorderView_lineWidth = 2;
            DividedBorderView = new int[] { 2130968704, 2130968874, 2130969467 };
        }
    }
}
