package com.tmall.campus.webview;

public final class R {
    public static final class color {
        private color() {}

        public static int black = 0x7f060092;
        public static int purple_200 = 0x7f060299;
        public static int purple_500 = 0x7f06029a;
        public static int purple_700 = 0x7f06029b;
        public static int teal_200 = 0x7f0602d5;
        public static int teal_700 = 0x7f0602d6;
        public static int white = 0x7f060367;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_cart = 0x7f0803f1;
        public static int progress_bar_color = 0x7f0807fb;
    }

    public static final class id {
        private id() {}

        public static int container = 0x7f0a0375;
        public static int progress_bar = 0x7f0a0bec;
        public static int root = 0x7f0a0c79;
        public static int title_bar = 0x7f0a0eb9;
    }

    public static final class layout {
        private layout() {}

        public static int activity_webview = 0x7f0d0066;
        public static int fragment_base_webview = 0x7f0d014f;
    }

    public static final class string {
        private string() {}

        public static int web_invalid_url = 0x7f120f4b;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f150008;
    }
}
