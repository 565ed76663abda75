/*
 * Runs an email sign-up screen: the user enters an email, requests a code, then enters that code
 * and a password and submits. Clicks on the send and register buttons first pass an agreement
 * check, which shows a consent dialog while the protocol checkbox is unticked. The requests go to
 * MobileRegisterPresenter, which calls back through the RegisterFormView methods here to show
 * results, errors or loading. A shared text watcher enables or disables the buttons as each field
 * changes. After a successful sign-up, any returned token is packed into a LoginParam as JSON and
 * handed to the navigator's login page.
 */
package com.ali.user.mobile.register.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.base.ui.BaseFragment;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.data.model.SmsApplyResult;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.ui.LoginClickAction;
import com.ali.user.mobile.model.LoginBaseParam;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.OceanRegisterParam;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.navigation.NavigatorManager;
import com.ali.user.mobile.register.ProtocolModel;
import com.ali.user.mobile.register.presenter.MobileRegisterPresenter;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.service.NavigatorService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.ui.R;
import com.ali.user.mobile.ui.widget.CountDownButton;
import com.ali.user.mobile.utils.ElderUtil;
import com.ali.user.mobile.utils.ProtocolHelper;
import com.alibaba.fastjson.JSON;
import com.taobao.login4android.ui.TaobaoRegProtocolDialogFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Implements RegisterFormView so the presenter created in createPresenter can report send-code and
 * register results back to this screen.
 */
public class AliUserEmailRegisterFragment extends BaseFragment implements RegisterFormView, View.OnClickListener{

    protected EditText mEmailET;

    protected EditText mEmailCodeET;

    protected EditText mPasswordET;

    protected Button mRegBtn;

    protected CountDownButton mSendEmailCodeBtn;

    protected TextView mSmsSuccessTipTV;
    protected LinearLayout mRegBtnLL;
    protected MobileRegisterPresenter mPresenter;

    /**
     * Accepts 6 to 20 printable non-space ASCII characters ('!' to '~') and rejects a value made
     * only of digits, only of letters, or only of the listed punctuation, so "abc123" passes while
     * "123456" and "abcdef" fail.
     */
    protected Pattern REG_PASSWORD = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)(?![`~!@#$%^&*()_\\-+=[{]};:',<.>/?|\\\"]+$)[!-~]{6,20}$");
    /**
     * Starts as an empty object; its source page, source type, spm and trace id are copied into
     * the request and navigation params in buildRegisterParam, onRegisterSuccess and onH5.
     */
    protected OceanRegisterParam mTraceParam = new OceanRegisterParam();
    /**
     * 监听文本变化
     */
    protected TextWatcher mEmailTextWatcher;
    protected TextWatcher mEmailCodeTextWatcher;


    protected View mEmailClearBtn;

    protected TextView mPasswordHint;
    /**
     * Read from the "check" argument and passed to ProtocolHelper.setCheckBox as the checkbox's
     * starting state.
     */
    protected boolean mPreviousChecked;
    protected TextView mProtocolTV;
    protected CheckBox mProtocolCB;
    protected boolean mCheckBoxSwitch;
    protected String mSource;
    protected TextView mWelcomeTV;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // With no arguments the checkbox starts from the default false.
        if(getArguments()!=null){
            mPreviousChecked = getArguments().getBoolean("check");
        }
        // The presenter is built here so it exists before any click or presenter callback can
        // reach this fragment.
        createPresenter();
    }

    public void createPresenter() {
        mPresenter = new MobileRegisterPresenter(this); // 创建注册逻辑类
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports this page as shown to tracking; onPause reports it gone.
        UserTrackAdapter.updatePageName(getActivity(), getPageName());

    }

    @Override
    public void onPause() {
        super.onPause();
        UserTrackAdapter.pageDisAppear(getActivity());
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // 邮箱输入
        mEmailET = (EditText) view.findViewById(R.id.aliuser_register_email_et);
        // One RegTextWatcher class serves both fields and tells them apart by view id.
        mEmailTextWatcher = new RegTextWatcher(mEmailET);
        mEmailET.addTextChangedListener(mEmailTextWatcher);

        //邮箱验证码输入
        mEmailCodeET = (EditText) view.findViewById(R.id.aliuser_register_email_code_et);
        mEmailCodeTextWatcher = new RegTextWatcher(mEmailCodeET);
        mEmailCodeET.addTextChangedListener(mEmailCodeTextWatcher);

        // 发送邮箱验证码按钮
        mSendEmailCodeBtn = (CountDownButton) view.findViewById(R.id.aliuser_register_send_emailcode_btn);
        mSendEmailCodeBtn.setOnClickListener(this);

        // 注册按钮
        mRegBtn = (Button) view.findViewById(R.id.aliuser_register_reg_btn);
        mRegBtn.setOnClickListener(this);
        mRegBtnLL = (LinearLayout) view.findViewById(R.id.aliuser_register_reg_btn_ll);

        // 发送验证码成功的tip
        mSmsSuccessTipTV = (TextView) view.findViewById(R.id.aliuser_send_sms_success_tip);
        mWelcomeTV = (TextView) view.findViewById(R.id.aliuser_register_tips_tv);
        mProtocolTV = (TextView) view.findViewById(R.id.aliuser_protocol_tv);

        // If these lookups throw, the password field stays null, and the password check and
        // password param are then skipped.
        try {
            mPasswordET = (EditText) view.findViewById(R.id.aliuser_register_password_et);// input password
            mPasswordHint = (TextView) view.findViewById(R.id.aliuser_register_password_tip);
        } catch (Throwable e) {

        }

        // If the checkbox cannot be set up, mProtocolCB may stay null, and onCheckLogin treats a
        // null checkbox as already agreed.
        try {
            mProtocolCB = (CheckBox) view.findViewById(R.id.aliuser_reg_checkbox);
            ProtocolHelper.setCheckBox(mProtocolCB, getPageName(),getPageSpm(), true, mPreviousChecked); //协议选择框
        } catch (Throwable e) {
            e.printStackTrace();
        }
        generateProtocol();
        mEmailClearBtn = view.findViewById(R.id.aliuser_register_email_clear_iv);
        // The clear icon is optional in the layout, so its listener is set only when the view
        // exists.
        if (mEmailClearBtn != null) {
            mEmailClearBtn.setOnClickListener(this);
        }

        // needAdaptElder comes from BaseFragment; when it is set, the text on these views is
        // scaled up.
        if(needAdaptElder){
            ElderUtil.scaleTextSize(mProtocolTV ,mProtocolTV,mEmailCodeET,mEmailET,mSendEmailCodeBtn,mRegBtn,mPasswordET,mWelcomeTV);
        }
    }

    public void generateProtocol(){
        ProtocolHelper.generateProtocol(getProtocolModel(),mAttachedActivity,mProtocolTV,getPageName(),getPageSpm(),true);
    }

    public ProtocolModel getProtocolModel(){
        // Public so a subclass can supply a different protocol model to generateProtocol.
        return ProtocolHelper.getProtocolModel(mAttachedActivity, "", "");
    }

    @Override
    public int getLayoutContent() {
        return R.layout.aliuser_fragment_email_register;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons go through addCheckAction so the agreement check runs first; clearing the
        // email skips it.
        if (id == R.id.aliuser_register_send_emailcode_btn) {
            addCheckAction(LoginClickAction.ACTION_REG_SEND_EMAIL);
        } else if (id == R.id.aliuser_register_reg_btn) {
            addCheckAction(LoginClickAction.ACTION_REG);
        } else if(id == R.id.aliuser_register_email_clear_iv){
            clearEmail();
        }
    }
    public void addCheckAction(int actionType){
        onCheckLogin(actionType);
    }
    public void onCheckLogin(int actionType) {
            // Runs the action at once when the box is ticked or missing; otherwise it shows the
            // consent dialog and waits.
            if (null == mProtocolCB || mProtocolCB.isChecked()) {
                doRealAction(actionType);
            } else {
                UserTrackAdapter.sendUT(getPageName(), "RegAgreement");
                final TaobaoRegProtocolDialogFragment protocolDialogFragment = new TaobaoRegProtocolDialogFragment();
                protocolDialogFragment.setNeedAdaptElder(true);
                protocolDialogFragment.setFirst(false);
                protocolDialogFragment.setPostiveBtnText(getString(R.string.aliuser_agree));
                protocolDialogFragment.setNegativeBtnText(getString(R.string.aliuser_protocol_disagree));
                protocolDialogFragment.setNagetive(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isActive guards the dialog callbacks, which may fire after the fragment
                        // is no longer usable.
                        if(isActive()){
                            UserTrackAdapter.sendControlUT(getPageName(), "Agreement_Button_Agree");
                            protocolDialogFragment.dismissAllowingStateLoss();
                        }
                    }
                });
                protocolDialogFragment.setPositive(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isActive()){
                            UserTrackAdapter.sendControlUT(getPageName(), "Agreement_Button_Cancel");
                            // Agreeing ticks the checkbox and resumes the same action the user
                            // first tapped, so they need not tap it again.
                            protocolDialogFragment.dismissAllowingStateLoss();
                            mProtocolCB.setChecked(true);
                            doRealAction(actionType);
                        }
                    }
                });
                protocolDialogFragment.show(getActivity().getSupportFragmentManager(), getPageName());
            }
    }
    /**
     * Action types other than register and send-email are ignored.
     */
    public void doRealAction(int type) {
        if (type == LoginClickAction.ACTION_REG) {
            registerAction();
        } else if (type == LoginClickAction.ACTION_REG_SEND_EMAIL) {
            sendCodeAction();
        }
    }
    public void registerAction() {
        addControl("Button-Next");
        submitRegisterForm();
    }
    public void sendCodeAction() {
        addControl("Button-SendEmail");
        try{
            // The local named mobile holds the email from getEmail.
            String mobile = getEmail();
            // An invalid email stops here with a toast, and no request is sent.
            if (!isEmailValid(mobile)) {
                toast(getString(R.string.aliuser_sns_email_invalid), android.widget.Toast.LENGTH_SHORT);
                return;
            }
            if (mEmailCodeET != null) {
                // Focus moves to the code field so the user can type the code once it arrives.
                mEmailCodeET.requestFocus();
            }
            //发送验证码
            mPresenter.sendSMS(buildRegisterParam());
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void clearEmail(){
        mEmailET.getEditableText().clear();
        // Re-enables the field in case it was disabled, and hides the "code sent" tip because it
        // no longer matches the input.
        mEmailET.setEnabled(true);
        switchSendSMSTipVisibility(View.INVISIBLE);
    }

    public boolean isEmailValid(String email) {
        if(TextUtils.isEmpty(email)) {
            return false;
        }
        // For example, "a.b@c-d.com" matches: "a", ".b", "@", "c", "-d", ".com". "a@b" fails
        // because the domain needs at least one dot part.
        return REG_EMAIL.matcher(email).matches();
    }

    public boolean isPasswordValid(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return false;
        } else {
            return REG_PASSWORD.matcher(pwd).matches();
        }
    }

    /**
     * The checks run in order (password format, then the presenter's session id, then a non-empty
     * code), and each failure shows a toast. The method returns false on the first failure and
     * true once the register call is issued, not when registration succeeds.
     */
    public boolean submitRegisterForm() {

        // The password is trimmed here, just as it is in buildRegisterParam, so the value checked
        // is the value sent.
        if (mPasswordET != null && !isPasswordValid(mPasswordET.getText().toString().trim())) {
            toast(getString(R.string.aliuser_password_format_error), android.widget.Toast.LENGTH_SHORT);
            return false;
        }
        // An empty session id makes the user request a code first; the session id is read from the
        // presenter.
        if (TextUtils.isEmpty(mPresenter.getSessionId())) {
            toast(getString(R.string.aliuser_send_sms_first), android.widget.Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(mEmailCodeET.getText())) {
            toast(getString(R.string.aliuser_sms_code_hint), android.widget.Toast.LENGTH_SHORT);
            return false;
        }
        Properties properties = new Properties();
        properties.setProperty("monitor", "T");
        UserTrackAdapter.sendUT(getPageName(), "registeRpc_commit", properties);
        UserTrackAdapter.sendUT(getPageName(), "single_register_commit", "", "smsRegister", properties);
        // The register request is rebuilt from the current field values rather than from the one
        // used to send the code.
        mPresenter.register(buildRegisterParam());
        return true;

    }

    public OceanRegisterParam buildRegisterParam(){
        // A fresh param is built on every call and is used for both sending the code and
        // registering; the accessCode entry "email_reg" marks the email flow.
        OceanRegisterParam param = new OceanRegisterParam();
        param.email = getEmail();
        if(mEmailCodeET!=null){
            param.checkCode = mEmailCodeET.getText().toString().trim();
        }
        if(mPasswordET!=null){
            param.password = mPasswordET.getText().toString().trim();
        }
        if(mTraceParam!=null){
            param.loginSourcePage = mTraceParam.loginSourcePage;
            param.loginSourceType = mTraceParam.loginSourceType;
            param.traceId = mTraceParam.traceId;
        }
        param.externParams = new HashMap<>();
        param.externParams.put("accessCode", "email_reg");
        return param;
    }

    public String getEmail(){
        return mEmailET.getText().toString().trim().replaceAll(" ", "");
    }

    @Override
    public void onRegisterSuccess(String ssoToken) {
        Properties properties = new Properties();
        properties.setProperty("monitor", "T");
        properties.setProperty("site", DataProviderFactory.getDataProvider().getSite()+"");
        UserTrackAdapter.sendUT(getPageName(), "single_login_commit", "", "mobileRegister", properties);
        UserTrackAdapter.sendUT("Page_Account_Extend", "single_register_success", "", getRegType(), properties);
        LoginBaseParam param = new LoginParam();
        // With an empty token, the LoginParam carries only the trace fields and no token, scene,
        // tokenType or site.
        if(!TextUtils.isEmpty(ssoToken)){
            param.token = ssoToken;
            param.scene = "1012";
            param.tokenType = "SMSReg";
            param.site = DataProviderFactory.getDataProvider().getSite();
        }

        if(mTraceParam!=null){
            param.utPageName = mTraceParam.loginSourcePage;
            param.spm = mTraceParam.loginSourceSpm;
            param.loginSourceType = mTraceParam.loginSourceType;
            param.sdkTraceId = mTraceParam.traceId;
        }
        // The login page receives the param as a JSON string.
        ServiceFactory.getService(NavigatorService.class).navToLoginPage(mAttachedActivity, JSON.toJSONString(param), true);
    }

    @Override
    public void onSendSMSSuccess(long l, SmsApplyResult result) {
        switchSendSMSTipVisibility(View.VISIBLE);

        // The countdown length comes from the presenter and ticks every 1000; it keeps the send
        // button disabled while running, as checkRegAble checks isCountDowning.
        mSendEmailCodeBtn.startCountDown(l, 1000);
        if (mSmsSuccessTipTV != null) {
            mSmsSuccessTipTV.setText(getString(R.string.aliuser_sms_code_success_hint));
        }
    }
    @Override
    public void onGetRegion(List<RegionInfo> list) {
    }

    @Override
    public void onNumAuthRegisterFail(RpcResponse rpcResponse) {
    }

    public void switchSendSMSTipVisibility(int visible) {
        if (mSmsSuccessTipTV != null) {
            mSmsSuccessTipTV.setVisibility(visible);
        }
    }


    /**
     * 监听输入事件，判断注册按钮是否可点
     */
    public void checkRegAble(EditText editText) {

        // The send button's state is updated only when the email field changes: it is enabled for
        // a non-empty email with no countdown running.
        if (editText.getId() == R.id.aliuser_register_email_et) {
            if (!TextUtils.isEmpty(mEmailET.getText().toString()) && !mSendEmailCodeBtn.isCountDowning()) {
                mSendEmailCodeBtn.setEnabled(true);
            } else {
                mSendEmailCodeBtn.setEnabled(false);
            }
        }
        String smsCode = mEmailCodeET.getText().toString();
        // Registering needs a non-empty email and a code of at least four characters, so a code
        // "123" keeps the button disabled. The password is not part of this check; it is validated
        // at submit.
        if (!TextUtils.isEmpty(mEmailET.getText().toString()) && !TextUtils.isEmpty(smsCode) && smsCode.length() >= 4) {
            mRegBtn.setEnabled(true);
        } else {
            mRegBtn.setEnabled(false);
            // When disabled, the background of the button's container is also removed.
            mRegBtnLL.setBackgroundDrawable(null);
        }
}

    @Override
    public void onSMSSendFail(RpcResponse rpcResponse) {
        // Failures that arrive after the fragment is inactive are dropped, so no toast is shown on
        // a dead screen.
        if(!isActive()){
            return;
        }
        // A null response or code 4 gets the generic server-error toast and hides the sent tip.
        // Any other code shows the server's own message.
        if (rpcResponse == null || rpcResponse.code == 4) {
            toast(getString(R.string.aliuser_sever_error), android.widget.Toast.LENGTH_SHORT);
            switchSendSMSTipVisibility(View.INVISIBLE);
        } else {
            toast(rpcResponse.message, android.widget.Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRegisterFail(int code, String errMsg) {
        Properties p = new Properties();
        // The failure message is tracked only when present; an empty message also falls back to
        // the generic server-error toast.
        if(!TextUtils.isEmpty(errMsg)){
            p.setProperty("regFailMsg", errMsg);
        }
        UserTrackAdapter.sendUT("Page_Account_Extend", "single_register_failure", String.valueOf(code), getRegType(), p);
        toast(TextUtils.isEmpty(errMsg)?getString(R.string.aliuser_sever_error):errMsg, android.widget.Toast.LENGTH_SHORT);
    }

    @Override
    public void onH5(String url) {
        LoginParam param = new LoginParam();
        if(mTraceParam!=null){
            param.utPageName = mTraceParam.loginSourcePage;
            param.spm = mTraceParam.loginSourceSpm;
            param.loginSourceType = mTraceParam.loginSourceType;
        }
        // Opens the web registration page at the presenter's URL, carrying this page's name,
        // registration type and trace fields.
        NavigatorManager.getInstance().navToRegWebViewPage(mAttachedActivity, url, getPageName(), getRegType(), param);
    }

    @Override
    public void showLoading() {
        showProgress("");
    }

    @Override
    public void dismissLoading() {
        // Skips dismissal when the activity is unavailable, since there is no dialog to act on.
        if (isActivityAvaiable())
            dismissProgress();
    }

    @Override
    public void onDestroy() {
        // Tells the presenter to clean up, detaches both watchers and cancels the countdown before
        // the view goes away.
        mPresenter.onDestory();
        mEmailET.removeTextChangedListener(mEmailTextWatcher);
        if(mEmailCodeET!=null){
            mEmailCodeET.removeTextChangedListener(mEmailCodeTextWatcher);
        }
        if(mSendEmailCodeBtn!=null){
            mSendEmailCodeBtn.cancelCountDown();
        }
        super.onDestroy();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // If either menu item is absent, the menu is left as the base class prepares it.
        if (menu.findItem(R.id.aliuser_menu_item_help) == null || menu.findItem(R.id.aliuser_menu_item_more) == null) {
            super.onPrepareOptionsMenu(menu);
            return;
        }

        menu.findItem(R.id.aliuser_menu_item_more).setVisible(false);
        // The "more" item is always hidden here; help is hidden only when appearance extensions
        // exist and report that help is not needed.
        if (AliUserLogin.mAppreanceExtentions!=null&&!AliUserLogin.mAppreanceExtentions.needHelp()) {
            menu.findItem(R.id.aliuser_menu_item_help).setVisible(false);
        } else {
            menu.findItem(R.id.aliuser_menu_item_help).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating so items added earlier are not doubled.
        menu.clear();
        inflater.inflate(R.menu.aliuser_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if (item.getItemId() == R.id.aliuser_menu_item_help) {
            addControl("Button-Help");
            AliUserRegisterActivity.goRegHelp(getBaseActivity());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The page name and registration type are public, so a subclass can change what tracking and
     * navigation report.
     */
    public String getPageName(){
        return "Page_Email_Reg";
    }
    public String getRegType(){
        return "emailRegister";
    }

    public static final Pattern REG_EMAIL = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    /**
     * One-shot flags: the first input in each field is tracked once per fragment instance.
     */
    private boolean emailUT = true;
    private boolean checkcodeUT = true;

    public class RegTextWatcher implements TextWatcher {
        /**
         * The field is held weakly so the watcher does not keep the EditText alive.
         */
        private WeakReference<EditText> editText;

        public RegTextWatcher(EditText editText) {
            this.editText = new WeakReference<EditText>(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher serves both fields, so the field's id selects the branch.
            if(editText.get().getId() == R.id.aliuser_register_email_et) {
                if (mEmailClearBtn != null) {
                    if (s != null && s.length() != 0) {
                        if (emailUT) {
                            emailUT = false;
                            UserTrackAdapter.sendUT(getPageName(), "InputPhone");
                        }
                        // The clear icon is shown for a non-empty email only if it is enabled, and
                        // hidden again when the field is emptied.
                        if (mEmailClearBtn.getVisibility() != View.VISIBLE && mEmailClearBtn.isEnabled()) {
                            mEmailClearBtn.setVisibility(View.VISIBLE);
                        }
                    } else if (mEmailClearBtn.getVisibility() != View.GONE) {
                        mEmailClearBtn.setVisibility(View.GONE);
                    }
                }
            }else if(editText.get().getId() == R.id.aliuser_register_email_code_et){
                if(s != null && s.length() > 0 && checkcodeUT){
                        checkcodeUT = false;
                        UserTrackAdapter.sendUT(getPageName(), "InputCode");
                }

            }
            // Each change re-evaluates the send and register buttons through checkRegAble.
            checkRegAble(editText.get());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
