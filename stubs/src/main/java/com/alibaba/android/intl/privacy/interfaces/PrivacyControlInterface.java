// Stand-in for the maker's privacy-gate library (the parts missing from the app): what the app
// tells the gate (consent state, and which screens to use).
package com.alibaba.android.intl.privacy.interfaces;

import android.content.Context;

public interface PrivacyControlInterface {
    void agreePrivacy(Context context);

    boolean isNeedShowPrivacyDialog(Context context);

    Class<?> getDefaultMainActivityClass();

    Class<?> getPrivacyDialogActivityClass();

    Class<?> getPrivacyStartupActivityClass();
}
