package com.tmall.campus.fileuploader;

public final class R {
    public static final class string {
        public static int image_over_max_size = 0x7f120549;

        private string() {
        }
    }
}
