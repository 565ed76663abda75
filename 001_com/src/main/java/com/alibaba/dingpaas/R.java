package com.alibaba.dingpaas;

public final class R {
    private R() {}

    public static final class string {
        
        public static int app_name=2131886594;

        private string() {}
    }
}
