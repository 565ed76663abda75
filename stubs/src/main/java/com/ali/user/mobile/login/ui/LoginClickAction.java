// Stand-in for the account login SDK (ali.user): actions a login page runs once the agreement is accepted.
package com.ali.user.mobile.login.ui;

public class LoginClickAction {
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_ONEKEY_LOGIN = "onekeyLogin";
    public static final String ACTION_SEND_SMS = "sendSms";
}
