/*
 * Submits the cashier order, and first shows an agreement-pay confirmation when both the component
 * and the status manager ask for it. After the submit, doSubmit sends a tracking event that
 * records whether the auto-pay component is selected.
 */
package com.alibaba.android.events;

import com.alibaba.android.core.CashierDataManager;
import com.alibaba.android.core.CashierPresenter;
import com.alibaba.android.status.AggrementCallback;
import com.alibaba.android.ultron.trade.event.BaseSubscriber;
import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.alibaba.android.utils.TrackerUtils;
import com.taobao.android.ultron.common.model.IDMComponent;

import java.util.HashMap;

public class SubmitSubscriber extends BaseSubscriber {

    public static final String TAG = "submit";

    @Override
    public void onHandleEvent(final TradeEvent event) {
        final CashierPresenter mPresenter = (CashierPresenter) this.mPresenter;

        boolean needAgreementPaymentRemind;
        try {
            // If the flag is missing or cannot be read, the exception leads straight to submitting
            // without a reminder.
            needAgreementPaymentRemind = mComponent.getFields().getBoolean("needAgreementPaymentRemind");
        }catch (Exception e) {
            doSubmit();
            return;
        }

        // The confirmation appears only when the component requests it and the status manager
        // reports that a reminder is needed.
        if(!needAgreementPaymentRemind || !mPresenter.getStatusManager().needRemind()){
            doSubmit();
            return;
        }
        mPresenter.getStatusManager().showAggrementPayConfirm(new AggrementCallback() {
            // Cancelling the dialog does nothing, so no submit happens.
            @Override
            public void cancel() {
            }

            @Override
            public void submit() {
                doSubmit();
            }
        });
    }

    public final void doSubmit(){
        ((CashierDataManager) mPresenter.getDataManager()).submit();

        // 埋点：记录是否勾选了自动支付
        HashMap<String, String> extras = new HashMap<>();
        boolean isSelected = false;
        for (IDMComponent component : mPresenter.getDataManager().getDataContext().getComponents()){
            // Any component whose type contains "aggrementpay" sets isSelected; if several match,
            // the last one in component order wins.
            if (component.getType().contains("aggrementpay")){
                isSelected = component.getFields().getBoolean("selected");
            }
        }
        // The value is sent as "true" or "false".
        extras.put("autoPay_sel", String.valueOf(isSelected));
        TrackerUtils.sendTracker(mPresenter, mComponent, extras);
    }
}
