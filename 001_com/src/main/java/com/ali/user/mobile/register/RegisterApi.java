/*
 * Routes registration and SMS-code requests from callers to the matching register task or to
 * RegisterDataRepository. Both entry points, commonRegister and commonSend, first build a
 * TrackingModel from the param's source page and spm. commonRegister then picks one of three task
 * classes by the type string and hands it the param, tracking model, view and callback. commonSend
 * skips the tasks and calls the repository directly, turning the RPC outcome into onSuccess or
 * onFail on the caller's callback.
 */
package com.ali.user.mobile.register;

import com.ali.user.mobile.base.BaseView;
import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.data.model.SmsApplyResult;
import com.ali.user.mobile.model.OceanRegisterParam;
import com.ali.user.mobile.model.TrackingModel;
import com.ali.user.mobile.register.tasks.BaseRegisterTask;
import com.ali.user.mobile.register.tasks.CommRegisterTask;
import com.ali.user.mobile.register.tasks.DirectRegisterTask;
import com.ali.user.mobile.register.tasks.SimRegisterTask;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.register.model.OceanRegisterResult;

/**
 * 提供给外部使用，处理各种注册。
 */
public class RegisterApi {
    public static final String TAG = "LoginManager";

    /**
     * 公共注册方法
     */
    public static void commonRegister(String registType, OceanRegisterParam loginParam, BaseView dialog,
                                      BaseRegisterTask.RegisterTasksCallback<OceanRegisterResult> registerResultCallback) {
        // loginParam is read here without a null check, so a null param throws before any
        // registration starts.
        TrackingModel trackingModel = new TrackingModel();
        trackingModel.pageName = loginParam.loginSourcePage;
        trackingModel.pageSpm = loginParam.loginSourceSpm;
        // The constant is compared against registType, so a null type falls through safely; a null
        // or unknown type matches no branch, nothing is sent and the callback is never called.
        if ("mobileRegister".equals(registType)) {//手机注册
            register(loginParam, trackingModel, dialog, registerResultCallback);
        } else if ("oneKeyRegister".equals(registType)) {//一键注册
            simRegister(loginParam, trackingModel, dialog, registerResultCallback);
        } else if ("login2Register".equals(registType)) {// 登陆转注册
            directRegister(loginParam, trackingModel, dialog, registerResultCallback);
        }
    }

    /**
     * 公共发送验证码方法
     */
    public static void commonSend(String registType, OceanRegisterParam loginParam, BaseView dialog,
                                  BaseRegisterTask.RegisterTasksCallback<SmsApplyResult> registerResultCallback) {
        // Same tracking setup as commonRegister, but no type check: every call sends an SMS
        // request whatever registType holds.
        TrackingModel trackingModel = new TrackingModel();
        trackingModel.pageName = loginParam.loginSourcePage;
        trackingModel.pageSpm = loginParam.loginSourceSpm;
        smsSend(loginParam, trackingModel, dialog, registerResultCallback);
    }

    /**
     * 直接注册
     */
    public static void directRegister(OceanRegisterParam registParam, TrackingModel trackingModel, BaseView dialog,
                                      final BaseRegisterTask.RegisterTasksCallback<OceanRegisterResult> registerResultCallback) {
        // The param goes both to the constructor and to register(); DirectRegisterTask sends the
        // constructor copy to its RPC.
        new DirectRegisterTask(registParam).register(registParam, trackingModel, dialog, registerResultCallback);
    }

    /**
     * 普通注册
     */
    public static void register(OceanRegisterParam registParam, TrackingModel trackingModel, BaseView dialog,
                                final BaseRegisterTask.RegisterTasksCallback<OceanRegisterResult> registerResultCallback) {
        new CommRegisterTask().register(registParam, trackingModel, dialog, registerResultCallback);
    }

    /**
     * 一键注册
     */
    public static void simRegister(OceanRegisterParam registParam, TrackingModel trackingModel, BaseView dialog,
                                   final BaseRegisterTask.RegisterTasksCallback<OceanRegisterResult> registerResultCallback) {
        new SimRegisterTask().register(registParam, trackingModel, dialog, registerResultCallback);
    }

    /**
     * 发送短信验证码
     */
    public static void smsSend(OceanRegisterParam registParam, TrackingModel trackingModel, BaseView dialog,
                               final BaseRegisterTask.RegisterTasksCallback<SmsApplyResult> registerResultCallback) {
        // The repository callback is adapted to the task callback, and a null
        // registerResultCallback silently drops the result.
        RegisterDataRepository.getInstance().sendSMS(registParam, new RpcRequestCallback<SmsApplyResult>() {
            @Override
            public void onSuccess(RpcResponse<SmsApplyResult> rpcResponse) {
                if (registerResultCallback != null) {
                    registerResultCallback.onSuccess(rpcResponse);
                }
            }

            @Override
            public void onError(RpcResponse<SmsApplyResult> rpcResponse) {
                if (registerResultCallback != null) {
                    // Each RPC error becomes a RegisterException with code -1 and an empty
                    // message; the raw response is kept inside it so callers can still read the
                    // server's details.
                    registerResultCallback.onFail(new RegisterException<>(-1, "", rpcResponse));
                }
            }
        });
    }
}
