/*
 * Thin static accessors that pass consent recording and the dialog check to the
 * PrivacyControlInterface registered in PrivacyInterceptor, so PrivacyInterceptor.init has to run
 * before either is called.
 */
package com.alibaba.android.intl.privacy;

import android.content.Context;

import com.alibaba.android.intl.privacy.interfaces.PrivacyControlInterface;

/**
 * @Description : 隐私弹窗工具类
 */
public class PrivacyUtil {

    public static final String TAG = "PrivacyUtil";

    public static final String KEY_IS_AGREE_PRIVACY = "KEY_IS_AGREE_PRIVACY";

    /**
     * 用户确认同意隐私协议
     */
    public static void agreePrivacy(Context context) {
        PrivacyControlInterface impl = PrivacyInterceptor.getPrivacyControlImpl();
        impl.agreePrivacy(context);
    }

    /**
     * 是否需要继续显示隐私弹窗
     */
    public static boolean isNeedShowPrivacyDialog(Context context) {
        PrivacyControlInterface impl = PrivacyInterceptor.getPrivacyControlImpl();
        return impl.isNeedShowPrivacyDialog(context);
    }
}
