// Stand-in for the account login SDK (ali.user): the app's own login screens and looks, handed to the SDK.
package com.ali.user.mobile.common.api;

public class LoginApprearanceExtensions {
    public Class<?> fullyCustomizedOneKeyLoginFragment;
    public Class<?> fullyCustomizedLoginSmsCodeFragment;
    public Class<?> fullyCustomizeTwoStepMobileLoginFragment;
    public Class<?> fullyCustomizeGuideFragment;
    public boolean needCountryModule;

    private boolean needLoginToolbar = true;
    private boolean needDarkStatusBarMode;
    private Class<?> userLoginActivity;
    private Class<?> uccHelper;

    public void setNeedLoginToolbar(boolean need) { needLoginToolbar = need; }

    public boolean isNeedLoginToolbar() { return needLoginToolbar; }

    public void setNeedDarkStatusBarMode(boolean need) { needDarkStatusBarMode = need; }

    public boolean isNeedDarkStatusBarMode() { return needDarkStatusBarMode; }

    public void setUserLoginActivity(Class<?> activityClass) { userLoginActivity = activityClass; }

    public Class<?> getUserLoginActivity() { return userLoginActivity; }

    public void setUccHelper(Class<?> helper) { uccHelper = helper; }

    public Class<?> getUccHelper() { return uccHelper; }
}
