// Stand-in for the maker's app-update SDK: the choice offered to the user.
package com.taobao.update.adapter;

public interface UserAction {
    String getConfirmText();

    String getCancelText();

    String getTitleText();

    void onConfirm();

    void onCancel();
}
