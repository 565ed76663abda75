/*
 * Shows a payment agreement dialog with a close button, a submit button and a "remind" checkbox,
 * and reports the user's choice through an AggrementCallback. Submitting with the box checked
 * stores a flag through SPUtils, and needRemind reads that flag back so callers can skip the
 * dialog once the user has opted out. setCallback must be called before either button is pressed,
 * because both click paths call the callback.
 */
package com.alibaba.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.alibaba.android.R;
import com.alibaba.android.status.AggrementCallback;
import com.alibaba.android.utils.SPUtils;

public class PayAggrementDialog extends Dialog implements View.OnClickListener {
    public CheckBox remind;
    public SPUtils spUtils;
    public AggrementCallback callback;

    public static final String KEY_CASHIER_REMIND = "key_cashier_remind";

    public PayAggrementDialog(@NonNull Context context) {
        super(context);
        spUtils = new SPUtils(context);
    }

    public PayAggrementDialog setCallback(AggrementCallback callback){
        this.callback = callback;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_aggreement_dialog);
        initDialogView();
        remind = findViewById(R.id.cashier_remind);
        findViewById(R.id.cashier_close).setOnClickListener(this);
        findViewById(R.id.cashier_submit).setOnClickListener(this);
    }

    public final void initDialogView() {
        WindowManager windowManager = getWindow().getWindowManager();
        //设置window背景，默认的背景会有Padding值，不能全屏。
        getWindow().setBackgroundDrawableResource(R.color.cashier_transparent);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // The dialog width is the display width minus 100sp converted to pixels. At a
        // scaledDensity of 3 that margin is 300px, so a 1080px-wide display gives a 780px dialog.
        p.width = display.getWidth() - sp2px(getContext(), 100f);
        getWindow().setAttributes(p);
    }

    public final int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 100 × 2.625 =
        // 262.5, plus 0.5 gives 263.0, which becomes 263.
        return (int) (spValue * fontScale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cashier_close){
            callback.cancel();
            dismiss();
        } else if(v.getId() == R.id.cashier_submit){
            cacheRemind();
            callback.submit();
            dismiss();
        }
    }

    public void cacheRemind(){
        // An unchecked box writes nothing, so a true value stored earlier is never reset to false
        // here.
        if(!remind.isChecked()){
            return;
        }
        spUtils.putBoolean(KEY_CASHIER_REMIND, true);
    }

    public boolean needRemind(){
        return !spUtils.getBoolean(KEY_CASHIER_REMIND, false);
    }
}
