// Stand-in for the maker's app-update SDK: the app's confirm UI.
package com.taobao.update.adapter;

public interface UIConfirm {
    void alertForConfirm(String message, UserAction userAction);
}
