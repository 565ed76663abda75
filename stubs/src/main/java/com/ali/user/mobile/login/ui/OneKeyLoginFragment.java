// Stand-in for the account login SDK (ali.user): one-key login with the carrier's number.
package com.ali.user.mobile.login.ui;

import android.view.View;
import android.widget.TextView;

import com.ali.user.mobile.register.ProtocolModel;
import com.ali.user.mobile.service.NumberAuthService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.utils.ProtocolHelper;
import com.taobao.login4android.Login;

/**
 * One-key login here signs in straight with the masked number from NumberAuthService, unlike the
 * real SDK, which first gets a carrier token and has its server check it.
 */
public class OneKeyLoginFragment extends BaseLoginFragment {

    protected TextView mProtocolView;
    protected String mMobileNum;

    @Override
    protected void initViews(View view) {
        NumberAuthService service = ServiceFactory.getService(NumberAuthService.class);
        mMobileNum = service == null ? null : service.getMaskPhone();
        View account = findViewByName(view, "aliuser_onekey_login_account_tv");
        if (account instanceof TextView && mMobileNum != null) ((TextView) account).setText(mMobileNum);
        View protocol = findViewByName(view, "aliuser_protocol_tv");
        if (protocol instanceof TextView) mProtocolView = (TextView) protocol;
        View button = findViewByName(view, "aliuser_onekey_login_btn");
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCheckAction(LoginClickAction.ACTION_ONEKEY_LOGIN);
                }
            });
        }
        if (mProtocolView != null) generateProtocol();
    }

    protected ProtocolModel getProtocolModel() {
        return ProtocolHelper.getProtocolModel(getActivity(), null, null, true);
    }

    protected void generateProtocol() {
        ProtocolHelper.generateProtocol(getProtocolModel(), mAttachedActivity, mProtocolView, getPageName(), getPageSpm(), false);
    }

    @Override
    protected void onCheckAction(String action) {
        if (LoginClickAction.ACTION_ONEKEY_LOGIN.equals(action)) onOneKeyLogin();
        else super.onCheckAction(action);
    }

    protected void onOneKeyLogin() {
        Login.signIn(mMobileNum);
    }
}
