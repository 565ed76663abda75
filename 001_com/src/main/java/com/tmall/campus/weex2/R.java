package com.tmall.campus.weex2;

/**
 * Generated R class for Weex2 plugin.
 */
public final class R {

    public static final class id {
        private id() {
        }

        public static int container = 0x7f0a0375;

        public static int title_bar = 0x7f0a0eb9;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_weex = 0x7f0d0067;
    }
}
