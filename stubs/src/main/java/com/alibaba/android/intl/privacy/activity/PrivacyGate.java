// Stand-in for the maker's privacy-gate library: reaches the app's registered control
// (com.alibaba.android.intl.privacy.PrivacyInterceptor, part of the app) by name, since the
// stand-ins are built before the app.
package com.alibaba.android.intl.privacy.activity;

import com.alibaba.android.intl.privacy.interfaces.PrivacyControlInterface;

final class PrivacyGate {
    static final String INTENT_ORI_INTENT_DATA = "INTENT_ORI_INTENT_DATA";

    private PrivacyGate() {
    }

    static PrivacyControlInterface control() {
        try {
            Class<?> c = Class.forName("com.alibaba.android.intl.privacy.PrivacyInterceptor");
            return (PrivacyControlInterface) c.getMethod("getPrivacyControlImpl").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
