/*
 * Static gate run at app start that decides whether normal initialization is skipped; intercept
 * returns true to skip it. It relies on a PrivacyControlInterface set through init and never
 * intercepts without one. In the privacy process it always skips. Otherwise, when the dialog is
 * still needed, a background start ends the process and a foreground start installs the
 * Instrumentation hook so the activity about to open becomes the privacy screen.
 */
package com.alibaba.android.intl.privacy;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.intl.privacy.interfaces.PrivacyControlInterface;

public class PrivacyInterceptor {

    public static final String TAG = "PrivacyInterceptor";
    /**
     * Set by init and shared with PrivacyUtil and ProxyInstrumentation through
     * getPrivacyControlImpl.
     */
    public static PrivacyControlInterface mPrivacyControlImpl;

    public static PrivacyControlInterface getPrivacyControlImpl() {
        return mPrivacyControlImpl;
    }

    public static void init(PrivacyControlInterface impl) {
        mPrivacyControlImpl = impl;
    }

    public static boolean isNeedShowPrivacyDialog(Context context) {
        if (mPrivacyControlImpl == null) {
            Log.d(TAG,
                "please set PrivacyControlInterfaceImpl for PrivacyControlInterface before intercept");
            return false;
        }
        return mPrivacyControlImpl.isNeedShowPrivacyDialog(context);
    }

    public static boolean intercept(Context context) {
        if (mPrivacyControlImpl == null) {
            Log.d(TAG,
                "please set PrivacyControlInterfaceImpl for PrivacyControlInterface before intercept");
            return false;
        }
        String currentProcessName = ProcessUtil.getCurrentProcessName(context);
        //1,Privacy 子进程Just Ignore App Init
        if (currentProcessName.contains(PrivacyConstants.PROCESS_PRIVACY)) {
            Log.d(TAG, "This is Process_Privacy,Just Ignore App Init");
            return true;
        }
        // True here means the dialog still has to be shown, so consent has not been given.
        boolean isAgreePrivacy = PrivacyUtil.isNeedShowPrivacyDialog(context);
        //2,无需显示隐私弹窗，正常初始化
        if (!isAgreePrivacy) {
            return false;
        }
        //3,未同意,区分后台、前台启动
        Log.d(TAG, "isAgreePrivacy is false,Just Ignore App Init");
        //看当前启动是否为后台启动
        boolean isBackgroundStartup = HookUtil.isBackgroundStartup();
        Log.d(TAG, currentProcessName);
        Log.d(TAG, "isBackgroundStartup is " + isBackgroundStartup);
        if (isBackgroundStartup) {
            //杀死当前进程，退出App
            Log.d(TAG, "isBackgroundStartup is true,Just Quit App");
            // Ends the process without returning, so the true below is only reached on the
            // foreground path.
            System.exit(0);
        } else {
            Log.d(TAG, "Start hook NewActivity In Instrumentation");
            //拉起隐私弹窗
            HookUtil.hookInstrumentation(context);
        }
        return true;
    }
}
