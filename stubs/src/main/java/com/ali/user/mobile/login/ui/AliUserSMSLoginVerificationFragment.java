// Stand-in for the account login SDK (ali.user): phone login, step two: the SMS code. Any code of
// four or more digits signs in (there is no carrier here).
package com.ali.user.mobile.login.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ali.user.mobile.model.LoginParam;
import com.taobao.login4android.Login;

public class AliUserSMSLoginVerificationFragment extends BaseLoginFragment {

    public static final String KEY_LOGIN_PARAM = "loginParam";

    protected LoginParam loginParam = new LoginParam();
    protected EditText mSmsCodeET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getSerializable(KEY_LOGIN_PARAM) instanceof LoginParam) {
            loginParam = (LoginParam) args.getSerializable(KEY_LOGIN_PARAM);
        }
        if (loginParam.loginId == null) loginParam.loginId = "";
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        View code = findViewByName(view, "aliuser_login_sms_code_view");
        if (code instanceof EditText) {
            mSmsCodeET = (EditText) code;
            mSmsCodeET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() >= 6) onCodeEntered(s.toString());
                }
            });
        }
        View login = findViewByName(view, "aliuser_login_login_btn");
        if (login != null) {
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCodeEntered(mSmsCodeET == null ? "" : mSmsCodeET.getText().toString());
                }
            });
        }
    }

    protected void onCodeEntered(String code) {
        if (code == null || code.trim().length() < 4) return;
        Login.signIn(loginParam.loginId);
    }
}
