package com.tmall.campus.dx;

public final class R {

    public static final class color {
        public static int C_white = 0x7f060001;

        private color() {
        }
    }

    public static final class layout {
        public static int activity_dx_preview = 0x7f0d0035;

        private layout() {
        }
    }

    public static final class string {
        public static int cashier_error_back_btn = 0x7f1202d3;
        public static int cashier_error_refresh_btn = 0x7f1202d4;
        public static int cashier_page_title = 0x7f1202d6;
        public static int cashier_pay_complete_btn = 0x7f1202d7;
        public static int cashier_pay_failure_tooltips = 0x7f1202d8;
        public static int cashier_pay_success = 0x7f1202d9;
        public static int cashier_pay_success_title = 0x7f1202da;
        public static int cashier_render_error = 0x7f1202db;

        private string() {
        }
    }

    public static final class style {
        public static int UPPay = 0x7f1302b4;
        private style() {
        }
    }

    public static final class id {
        public static int ll_wrapper = 0x7f0a09f2;
        public static int rv_template = 0x7f0a0cb4;
        private id() {
        }
    }
}
