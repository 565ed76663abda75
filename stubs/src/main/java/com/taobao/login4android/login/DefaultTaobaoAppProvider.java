// Stand-in for the login SDK (login4android): the app's settings handed to the SDK.
package com.taobao.login4android.login;

import com.ali.user.mobile.model.RegionInfo;

public class DefaultTaobaoAppProvider {

    private boolean initWithAutoLogin;

    public void setInitWithAutoLogin(boolean initWithAutoLogin) { this.initWithAutoLogin = initWithAutoLogin; }

    public boolean isInitWithAutoLogin() { return initWithAutoLogin; }

    public int getSite() { return 0; }

    public String getAuthSDKInfo() { return null; }

    public RegionInfo getCurrentRegion() { return null; }

    public boolean supportMobileLogin() { return true; }

    public boolean supportOneKeyLogin() { return false; }

    public boolean supportTwoStepMobileLogin() { return false; }

    public boolean isRecommendPageFirst() { return false; }

    public boolean supportPwdLogin() { return true; }

    public boolean isShowHistoryFragment() { return false; }

    public boolean alwaysSMSLoginPriority() { return false; }

    public int getLoginStyle() { return 0; }
}
