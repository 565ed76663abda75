/*
 * Instrumentation installed by HookUtil.hookInstrumentation that wraps the previous instance and
 * overrides newActivity. While the privacy dialog is still needed, each requested activity is
 * replaced by the startup activity class from the registered PrivacyControlInterface, with the
 * original Intent passed along. Once the dialog is no longer needed, it delegates the requested
 * class unchanged.
 */
package com.alibaba.android.intl.privacy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class ProxyInstrumentation extends Instrumentation {
    public static final String TAG = "ProxyInstrumentation";

    public final Instrumentation mInstrumentation;
    public Context mContext;

    public ProxyInstrumentation(Instrumentation instrumentation, Context context) {
        mInstrumentation = instrumentation;
        mContext = context;
    }

    @Override
    @SuppressLint("DiscouragedPrivateApi")
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws
        InstantiationException, IllegalAccessException, ClassNotFoundException {
        Log.d(TAG, "Hook Instrumentation#newActivity2");
        if (!TextUtils.isEmpty(className)) {
            Log.d(TAG, className);
        }
        // Checked on each creation, so activities created after consent is recorded get their
        // requested class.
        if (PrivacyUtil.isNeedShowPrivacyDialog(mContext)) {
            //跳转到预设的隐私Activity
            String startupActivityClassName = PrivacyInterceptor.getPrivacyControlImpl()
                .getPrivacyStartupActivityClass().getName();
            Log.d(TAG, "Redirect to " + startupActivityClassName);
            return mInstrumentation.newActivity(cl, startupActivityClassName, intent);
        }
        return mInstrumentation.newActivity(cl, className, intent);
    }
}
