// Stand-in for the login SDK (login4android): the login broadcast actions.
package com.taobao.login4android.broadcast;

public enum LoginAction {
    NOTIFY_LOGIN_SUCCESS,
    NOTIFY_LOGIN_FAILED,
    NOTIFY_LOGIN_CANCEL,
    NOTIFY_LOGOUT,
    NOTIFY_H5_CANCEL_SITE_ACCOUNT_SUCCESS
}
