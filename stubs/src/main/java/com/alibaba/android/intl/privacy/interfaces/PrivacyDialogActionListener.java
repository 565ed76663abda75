// Stand-in for the maker's privacy-gate library: the user's answer to the consent dialog.
package com.alibaba.android.intl.privacy.interfaces;

public interface PrivacyDialogActionListener {
    void onAgreeAction();

    void onDisAgreeAction();
}
