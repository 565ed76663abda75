package com.tmall.campus.baseschool;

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

    public static final class string {
        public static int error_none_storage_tip = 2131887179;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_TmallCampus = 2131952254;

        private style() {
        }
    }
}
