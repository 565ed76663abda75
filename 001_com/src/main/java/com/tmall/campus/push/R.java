package com.tmall.campus.push;

public final class R {

    public static final class color {

        public static int black;
        public static int purple_200;
        public static int purple_500;
        public static int purple_700;
        public static int teal_200;
        public static int teal_700;
        public static int white;

        private color() {
        }

        static {
            black = 2131099794;
            purple_200 = 2131100313;
            purple_500 = 2131100314;
            purple_700 = 2131100315;
            teal_200 = 2131100373;
            teal_700 = 2131100374;
            white = 2131100519;
        }
    }

    public static final class drawable {

        public static int ic_launcher;
        public static int ic_launcher_background;

        private drawable() {
        }

        static {
            ic_launcher = 2131231913;
            ic_launcher_background = 2131231914;
        }
    }

    public static final class string {

        public static int notify_permission_allow;
        public static int notify_permission_content;
        public static int notify_permission_title;

        private string() {
        }

        static {
            notify_permission_allow = 2131887795;
            notify_permission_content = 2131887796;
            notify_permission_title = 2131887797;
        }
    }
}
