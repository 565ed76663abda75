package com.tmall.campus.flower;

public final class R {
    public static final class id {
        public static int browser_container = 0x7f0a0241;

        private id() {
        }
    }

    public static final class layout {
        public static int fragment_flower = 0x7f0d0159;

        private layout() {
        }
    }

    public static final class string {

        public static int flower_page_title = 0x7f1204bc;

        private string() {
        }
    }
}
