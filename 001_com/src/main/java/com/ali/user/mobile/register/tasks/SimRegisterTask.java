/*
 * One-key registration task that, before registering, gets a carrier number-auth token from
 * NumberAuthService. On success it stores the token in the param's validRequest and signals the
 * callback with null, since the token travels in the param. On failure it hides the loading view,
 * shows a toast and reports code 1700. invokeRegisterRpc then sends the param through the
 * repository's oneKeyRegister call. Tracking events mark the token request, its success or
 * failure, and the register commit.
 */
package com.ali.user.mobile.register.tasks;

import com.ali.user.mobile.callback.CommonDataCallback;
import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.model.AliValidRequest;
import com.ali.user.mobile.model.NumAuthTokenCallback;
import com.ali.user.mobile.model.OceanRegisterParam;
import com.ali.user.mobile.register.RegisterDataRepository;
import com.ali.user.mobile.rpc.register.model.OceanRegisterResult;
import com.ali.user.mobile.service.NumberAuthService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.utils.ResourceUtil;

import java.util.Properties;

public class SimRegisterTask extends BaseRegisterTask {

    @Override
    public void invokeRegisterRpc(OceanRegisterParam loginParam, RpcRequestCallback<OceanRegisterResult> callback) {
        RegisterDataRepository.getInstance().oneKeyRegister(loginParam, callback);
    }

    /**
     * This tag is passed as an argument to every UT event below, so the one-key events can be told
     * apart.
     */
    public String getRegType(){
        return "oneKeyRegister";
    }

    @Override
    public void buildRegisterParam(final OceanRegisterParam registerParam, final CommonDataCallback callback) {
        // 通过运营商号码认证获取一键注册token
        final NumberAuthService numberAuthService = ServiceFactory.getService(NumberAuthService.class);
        // Without the service the method just returns: no loading view, no tracking, and the
        // callback is never called.
        if (numberAuthService != null) {
            showLoading();
            Properties newProps = new Properties();
            newProps.setProperty("monitor", "T");
            UserTrackAdapter.sendUT("Page_Account_Extend", "get_onekey_login_token_commit", "", getRegType(), newProps);
            // The failure text is resolved once, before the async call, so both failure paths show
            // and report the same message.
            final String onekey_fail = ResourceUtil.getStringById("aliuser_onekey_reg_fail_tip");
            numberAuthService.getLoginToken("openRegView", new NumAuthTokenCallback() {
                @Override
                public void onGetAuthTokenSuccess(String token) {

                    Properties properties = new Properties();
                    if (registerParam != null) {
                        properties.setProperty("sdkTraceId", registerParam.traceId + "");
                    }
                    UserTrackAdapter.sendUT(registerParam.loginSourcePage, "GetAccessCodeSuccess", properties);
                    // newProps is reused here and still holds monitor=T from the commit event.
                    UserTrackAdapter.sendUT("Page_Account_Extend", "get_onekey_login_token_success", "", getRegType(), newProps);
                    // Any Throwable in this block, including one thrown by callback.onSuccess, is
                    // handled as a token failure with code 1700.
                    try {
                        AliValidRequest alivalidRequest = new AliValidRequest();
                        alivalidRequest.vendorAccessToken = token;
                        registerParam.validRequest = alivalidRequest;
                        Properties props = new Properties();
                        props.setProperty("monitor", "T");
                        UserTrackAdapter.sendUT(registerParam.loginSourcePage, "registeRpc_commit", "", getRegType(), props);
                        UserTrackAdapter.sendUT(registerParam.loginSourcePage, "single_register_commit", "", getRegType(), props);
                        // The argument is null because the result lives in
                        // registerParam.validRequest; the loading view is not dismissed on this
                        // path.
                        callback.onSuccess(null);
                    } catch (Throwable e) {
                        dismissLoading();
                        toast(onekey_fail);
                        callback.onFail(1700,onekey_fail);
                    }
                }

                @Override
                public void onGetAuthTokenFail(int code, String cause) {
                    Properties props = new Properties();
                    props.setProperty("code", code + "");
                    // Appending "" turns a null cause into the text "null", so the property is
                    // always set.
                    props.setProperty("cause", cause + "");
                    UserTrackAdapter.sendUT(registerParam.loginSourcePage, "GetAccessCodeFail", props);
                    UserTrackAdapter.sendUT("Page_Account_Extend", "get_onekey_login_token_failure", "", getRegType(), newProps);
                    dismissLoading();
                    toast(onekey_fail);
                    callback.onFail(1700,onekey_fail);
                }
            });
        }
    }

}
