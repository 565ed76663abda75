package com.tmall.campus.apicenter;

public final class R {
    public static final class color {
        public static int black = 2131099794;
        public static int purple_200 = 2131100313;
        public static int purple_500 = 2131100314;
        public static int purple_700 = 2131100315;
        public static int teal_200 = 2131100373;
        public static int teal_700 = 2131100374;
        public static int white = 2131100519;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_common_error = 2131231755;
        public static int ic_network_timeout = 2131231961;
        public static int ic_no_network = 2131231965;

        private drawable() {
        }
    }

    public static final class string {
        public static int common_error_tip = 2131886886;
        public static int common_server_error_toast = 2131886888;
        public static int error_network_async_timeout = 2131887174;
        public static int error_network_lost_tip = 2131887175;
        public static int error_network_timeout = 2131887176;
        public static int error_network_timeout_tip = 2131887177;
        public static int error_no_network = 2131887178;
        public static int error_server_failed_prefix = 2131887180;
        public static int network_error_toast = 2131887726;
        public static int please_refresh_page = 2131887926;
        public static int server_error_toast = 2131888504;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_TmallCampus = 2131952254;

        private style() {
        }
    }
}
