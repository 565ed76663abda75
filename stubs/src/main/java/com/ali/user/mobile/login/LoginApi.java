// Stand-in for the account login SDK (ali.user): token login signs in the configured account.
package com.ali.user.mobile.login;

import com.ali.user.mobile.model.LoginParam;
import com.taobao.login4android.Login;

public class LoginApi {

    public static void tokenLogin(LoginParam param, Object trackingModel, Object activity, Object callback) {
        if (param == null) return;
        Login.signIn(param.loginId);
    }
}
