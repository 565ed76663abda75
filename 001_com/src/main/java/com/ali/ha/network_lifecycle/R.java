package com.ali.ha.network_lifecycle;

public final class R {

    public static final class string {
        public static int app_name = 2131886594;

        private string() {
        }

    }

}
