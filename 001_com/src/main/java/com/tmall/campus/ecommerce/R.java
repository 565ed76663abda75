package com.tmall.campus.ecommerce;

public final class R {
    public static final class id {
        public static int browser_container = 0x7f0a0241;

        private id() {
        }
    }

    public static final class layout {
        public static int fragment_mall = 0x7f0d0160;

        private layout() {
        }
    }

    public static final class string {
        public static int color_wd_protocol_line_no = 0x7f12030f;
        public static int tmall_campus_mall = 0x7f120a66;
        public static int wd_auth_agree_btn = 0x7f120f3e;
        public static int wd_auth_loading_tips = 0x7f120f3f;
        public static int wd_auth_reject_btn = 0x7f120f40;
        public static int wd_auth_title = 0x7f120f41;
        public static int wd_protocol_keyword = 0x7f120f43;
        public static int wd_protocol_keyword_color = 0x7f120f44;
        public static int wd_protocol_tooltip = 0x7f120f45;
        public static int wd_share_cipher_loading = 0x7f120f47;

        private string() {
        }
    }
}
