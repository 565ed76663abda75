// Stand-in for the account login SDK (ali.user): the login screen host. It shows the app's own
// login fragments (set through LoginApprearanceExtensions) and finishes once the sign-in service
// reports success; leaving it without signing in reports a cancel.
package com.ali.user.mobile.login.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ali.user.mobile.base.ui.BaseActivity;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.service.NumberAuthService;
import com.ali.user.mobile.service.ServiceFactory;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;

public class UserLoginActivity extends BaseActivity {

    public boolean supportTaobaoOrAlipay;
    protected int mContainerId;
    private boolean mLoginSucceeded;

    private final BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LoginAction.NOTIFY_LOGIN_SUCCESS.name().equals(intent.getAction()) && !mLoginSucceeded) {
                mLoginSucceeded = true;
                finishWhenLoginSuccess();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarMode();
        FrameLayout container = new FrameLayout(this);
        mContainerId = View.generateViewId();
        container.setId(mContainerId);
        setContentView(container);
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver,
                new IntentFilter(LoginAction.NOTIFY_LOGIN_SUCCESS.name()));
        if (savedInstanceState == null) {
            openFragmentByConfig(getIntent());
        }
    }

    protected void setStatusBarMode() {
    }

    /** Guide page first when the app asks for it, else the phone page, else one-key login. */
    public void openFragmentByConfig(Intent intent) {
        LoginApprearanceExtensions ext = AliUserLogin.getLoginAppreanceExtions();
        DefaultTaobaoAppProvider provider = Login.getAppProvider();
        boolean passGuide = intent != null && intent.getBooleanExtra("launchPassGuideFragment", false);
        NumberAuthService numberAuth = ServiceFactory.getService(NumberAuthService.class);
        boolean hasNumber = numberAuth != null && numberAuth.getMaskPhone() != null;
        Class<?> fragmentClass = null;
        if (ext != null) {
            if (!passGuide && provider != null && provider.isRecommendPageFirst()) {
                fragmentClass = ext.fullyCustomizeGuideFragment;
            }
            if (fragmentClass == null && hasNumber && provider != null && provider.supportOneKeyLogin()) {
                fragmentClass = ext.fullyCustomizedOneKeyLoginFragment;
            }
            if (fragmentClass == null) {
                fragmentClass = ext.fullyCustomizeTwoStepMobileLoginFragment;
            }
        }
        if (fragmentClass == null) {
            fragmentClass = AliUserTwoStepMobileLoginFragment.class;
        }
        openFragment(fragmentClass, null);
    }

    public void openSmsCodeFragment(LoginParam param) {
        LoginApprearanceExtensions ext = AliUserLogin.getLoginAppreanceExtions();
        Class<?> fragmentClass = ext != null && ext.fullyCustomizedLoginSmsCodeFragment != null
                ? ext.fullyCustomizedLoginSmsCodeFragment : AliUserSMSLoginVerificationFragment.class;
        Bundle args = new Bundle();
        args.putSerializable(AliUserSMSLoginVerificationFragment.KEY_LOGIN_PARAM, param);
        openFragment(fragmentClass, args);
    }

    public void openFragment(Class<?> fragmentClass, Bundle args) {
        Fragment fragment;
        try {
            fragment = (Fragment) fragmentClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + fragmentClass, e);
        }
        if (args != null) fragment.setArguments(args);
        boolean hasCurrent = getSupportFragmentManager().findFragmentById(mContainerId) != null;
        androidx.fragment.app.FragmentTransaction tx = getSupportFragmentManager().beginTransaction()
                .replace(mContainerId, fragment, fragmentClass.getName());
        if (hasCurrent) tx.addToBackStack(fragmentClass.getName());
        tx.commitAllowingStateLoss();
    }

    public void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void finishWhenLoginSuccess() {
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(mContainerId);
        if (current instanceof BaseLoginFragment && ((BaseLoginFragment) current).onBackPressed()) {
            return;
        }
        goBack();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
        if (isFinishing() && !Login.checkSessionValid()) {
            Login.cancel();
        }
        super.onDestroy();
    }
}
