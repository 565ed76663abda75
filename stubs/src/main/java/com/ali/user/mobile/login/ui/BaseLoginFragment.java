// Stand-in for the account login SDK (ali.user): base of the login pages. The page's views are
// found by their usual id names in the app's layouts.
package com.ali.user.mobile.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taobao.login4android.ui.TaobaoRegProtocolDialogFragment;

public class BaseLoginFragment extends Fragment {

    protected UserLoginActivity mUserLoginActivity;
    protected Activity mAttachedActivity;
    protected TextView mProtocolTV;
    protected boolean isHistoryMode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) mAttachedActivity = (Activity) context;
        if (context instanceof UserLoginActivity) mUserLoginActivity = (UserLoginActivity) context;
    }

    protected int getLayoutContent() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutContent();
        View view = layout != 0 ? inflater.inflate(layout, container, false) : new FrameLayout(inflater.getContext());
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        View protocol = findViewByName(view, "aliuser_protocol_tv");
        if (protocol instanceof TextView) mProtocolTV = (TextView) protocol;
        if (mProtocolTV != null) generateProtocol(null, null);
    }

    protected View findViewByName(View root, String idName) {
        if (root == null) return null;
        Context context = root.getContext();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    protected void generateProtocol(String oneKeyProtocolTitle, String oneKeyProtocolUrl) {
        if (mProtocolTV != null && oneKeyProtocolTitle != null) mProtocolTV.setText(oneKeyProtocolTitle);
    }

    /** Runs the action at once when the agreement box is ticked (or absent), else asks first. */
    protected void addCheckAction(final String action) {
        View box = findViewByName(getView(), "aliuser_reg_checkbox");
        if (box instanceof CompoundButton && !((CompoundButton) box).isChecked()) {
            final CompoundButton checkBox = (CompoundButton) box;
            TaobaoRegProtocolDialogFragment dialog = getRrotocolFragment();
            dialog.setAgreeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(true);
                    onCheckAction(action);
                }
            });
            dialog.show(getParentFragmentManager(), "protocol");
            return;
        }
        onCheckAction(action);
    }

    protected void onCheckAction(String action) {
        if (LoginClickAction.ACTION_LOGIN.equals(action)) onLoginAction();
    }

    protected void onLoginAction() {
    }

    protected TaobaoRegProtocolDialogFragment getRrotocolFragment() {
        return new TaobaoRegProtocolDialogFragment();
    }

    public boolean onBackPressed() {
        return false;
    }

    protected void addControl(String controlName) {
    }

    public boolean isActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    protected void goBack() {
        if (mUserLoginActivity != null) mUserLoginActivity.goBack();
        else if (getActivity() != null) getActivity().finish();
    }

    protected void alert(String title, String msg, String positive, DialogInterface.OnClickListener positiveListener,
                         String negative, DialogInterface.OnClickListener negativeListener) {
        if (getActivity() == null) return;
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener).show();
    }

    public String getPageName() {
        return "Page_Login";
    }

    public String getPageSpm() {
        return "";
    }
}
