// Stand-in for the account login SDK (ali.user): phone login, step one: the number.
package com.ali.user.mobile.login.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegionInfo;
import com.taobao.login4android.Login;

public class AliUserTwoStepMobileLoginFragment extends BaseLoginFragment implements View.OnClickListener {

    protected EditText mMobileET;
    protected View mLoginBtn;
    protected String mCurrentAccount;
    protected RegionInfo mRegionInfo;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        if (Login.getAppProvider() != null) mRegionInfo = Login.getAppProvider().getCurrentRegion();
        View mobile = findViewByName(view, "aliuser_login_mobile_et");
        if (mobile instanceof EditText) mMobileET = (EditText) mobile;
        mLoginBtn = findViewByName(view, "aliuser_login_send_smscode_btn");
        if (mLoginBtn == null) mLoginBtn = findViewByName(view, "aliuser_login_login_btn");
        View region = findViewByName(view, "aliuser_region_tv");
        if (region != null) region.setOnClickListener(this);
        if (mLoginBtn != null) mLoginBtn.setOnClickListener(this);
        if (mMobileET != null) {
            mMobileET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkSignInable(mMobileET);
                }
            });
        }
        resizeMobileETPadding();
    }

    protected void resizeMobileETPadding() {
    }

    protected void checkSignInable(EditText etText) {
        if (mLoginBtn != null && etText != null) mLoginBtn.setEnabled(!TextUtils.isEmpty(etText.getText()));
    }

    protected boolean isMobileValid(String mobile) {
        if (TextUtils.isEmpty(mobile)) return false;
        if (mRegionInfo == null || TextUtils.isEmpty(mRegionInfo.checkPattern)) return true;
        return mobile.replace(" ", "").matches(mRegionInfo.checkPattern);
    }

    @Override
    public void onClick(View v) {
        if (v != null && v == mLoginBtn) addCheckAction(LoginClickAction.ACTION_SEND_SMS);
    }

    @Override
    protected void onCheckAction(String action) {
        if (LoginClickAction.ACTION_SEND_SMS.equals(action)) onSendSMSAction();
        else super.onCheckAction(action);
    }

    /** The code is "sent" and the code page opens for the typed number. */
    protected void onSendSMSAction() {
        mCurrentAccount = mMobileET == null ? null : mMobileET.getText().toString().replace(" ", "");
        if (!isMobileValid(mCurrentAccount)) return;
        LoginParam param = new LoginParam();
        param.loginId = mCurrentAccount;
        param.phoneCode = mRegionInfo == null ? null : mRegionInfo.code;
        if (mUserLoginActivity != null) mUserLoginActivity.openSmsCodeFragment(param);
    }
}
