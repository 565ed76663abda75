// Stand-in for the maker's privacy-gate library: a consent dialog the app supplies.
package com.alibaba.android.intl.privacy.interfaces;

public interface PrivacyDialogInterface {
    void show(PrivacyDialogActionListener listener);

    void hide();
}
