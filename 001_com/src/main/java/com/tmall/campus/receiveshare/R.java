package com.tmall.campus.receiveshare;

public final class R {

    public static final class drawable {

        public static int ic_upload_fail;
        public static int print_upload;

        private drawable() {
        }

        static {
            ic_upload_fail = 2131232193;
            print_upload = 2131232760;
        }
    }

    public static final class id {

        public static int iv;
        public static int ll;
        public static int title_bar;
        public static int tv;

        private id() {
        }

        static {
            iv = 2131363134;
            ll = 2131364216;
            title_bar = 2131365561;
            tv = 2131365643;
        }
    }

    public static final class layout {

        public static int activity_upload_to_print;

        private layout() {
        }

        static {
            activity_upload_to_print = 2131558499;
        }
    }

    public static final class string {

        public static int add_to_list_fail_retry;
        public static int adding_to_list;
        public static int encode_fail_retry;
        public static int encoding;
        public static int not_select_campus;
        public static int pre_check;
        public static int pre_check_fail_retry;
        public static int re_upload;
        public static int share_content_error;
        public static int share_content_invalid;
        public static int share_content_oversize;
        public static int space_not_enough;
        public static int upload_fail_retry;
        public static int upload_permission_content;
        public static int upload_permission_title;
        public static int uploading;

        private string() {
        }

        static {
            add_to_list_fail_retry = 2131886135;
            adding_to_list = 2131886137;
            encode_fail_retry = 2131887167;
            encoding = 2131887168;
            not_select_campus = 2131887771;
            pre_check = 2131888020;
            pre_check_fail_retry = 2131888021;
            re_upload = 2131888168;
            share_content_error = 2131888547;
            share_content_invalid = 2131888548;
            share_content_oversize = 2131888549;
            space_not_enough = 2131888592;
            upload_fail_retry = 2131889868;
            upload_permission_content = 2131889870;
            upload_permission_title = 2131889871;
            uploading = 2131889873;
        }
    }
}
