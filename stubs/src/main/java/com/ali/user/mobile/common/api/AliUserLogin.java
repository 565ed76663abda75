// Stand-in for the account login SDK (ali.user): holds the app's login appearance settings.
package com.ali.user.mobile.common.api;

public class AliUserLogin {
    private static volatile LoginApprearanceExtensions sExtensions;

    public static void setLoginAppreanceExtions(LoginApprearanceExtensions extensions) {
        sExtensions = extensions;
    }

    public static LoginApprearanceExtensions getLoginAppreanceExtions() {
        return sExtensions;
    }
}
