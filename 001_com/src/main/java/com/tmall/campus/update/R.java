package com.tmall.campus.update;

public final class R {

    public static final class id {
        private id() {}
        public static int close_btn = 0x7f0a034f;
        public static int tv_dialog_content = 0x7f0a0fab;
        public static int tips_tv = 0x7f0a0eb5;
        public static int tv_dialog_title = 0x7f0a0fac;
        public static int tv_negative = 0x7f0a1027;
        public static int tv_positive = 0x7f0a1057;
        public static int bottom_container = 0x7f0a0238;
    }

    public static final class layout {
        private layout() {}
        public static int dialog_update = 0x7f0d0137;
    }

    public static final class string {
        private string() {}
        public static int close_app = 0x7f120306;
        public static int download_now = 0x7f120409;
        public static int install_now = 0x7f120563;
        public static int install_tips = 0x7f120565;
        public static int local_install_now = 0x7f1205b5;
        public static int mobile_network_content = 0x7f120622;
        public static int mobile_network_title = 0x7f120623;
        public static int new_version_download_tips = 0x7f120673;
        public static int not_install = 0x7f120697;
        public static int not_update = 0x7f1206a0;
        public static int update_now = 0x7f120eca;
        public static int update_title = 0x7f120ecb;
        public static int wifi_download_tips = 0x7f120f91;
    }
}
