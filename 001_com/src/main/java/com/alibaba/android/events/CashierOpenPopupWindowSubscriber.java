/*
 * Opens a popup for a trade event, using the event's fields as the popup model and the event's
 * components as its content. Before the popup shows, the state of those components is recorded in
 * a rollback handler attached to the event, so cancelling the popup restores them. An optional
 * body background colour is taken from params.css.bodyBgColor. The triggering component, the event
 * and the current event handler are then remembered so later events can refer back to this popup.
 */
package com.alibaba.android.events;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.android.core.CashierViewManager;
import com.alibaba.android.ultron.trade.event.BaseSubscriber;
import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.alibaba.android.ultron.trade.event.model.OpenPopupWindowEventModel;
import com.alibaba.android.ultron.trade.event.rollback.MultiComponentRollbackHandler;
import com.alibaba.android.ultron.vfw.popupwindow.PopupWindowManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.ultron.common.model.IDMComponent;
import com.taobao.android.ultron.common.model.IDMEvent;

import java.util.List;

public class CashierOpenPopupWindowSubscriber extends BaseSubscriber {

    public static final String TAG = "openPopupWindow";

    public CashierOpenPopupWindowSubscriber(){
        super();
        enableControlFrequency();
    }

    @Override
    public void onHandleEvent(final TradeEvent event) {
        final IDMEvent idmEvent = getIDMEvent();

        if (idmEvent == null || idmEvent.getFields() == null) {
            return;
        }

        JSONObject fields = idmEvent.getFields();
        OpenPopupWindowEventModel eventModel = null;
        try {
            // If parsing fails, eventModel stays null and is still passed to showPopup.
            eventModel = JSON.parseObject(fields.toJSONString(), OpenPopupWindowEventModel.class);
        } catch (Exception e) {
        }
        final List<IDMComponent> components = idmEvent.getComponents();
        // The snapshot must be taken before showPopup so that the cancel listener can roll back to
        // the state before the popup opened.
        MultiComponentRollbackHandler rollbackHandler = new MultiComponentRollbackHandler(components);
        rollbackHandler.recordData();
        event.setRollbackListener(rollbackHandler);
        CashierViewManager viewManager = (CashierViewManager) mPresenter.getViewManager();
         try {
             // A missing params or css object, or a colour string that Color.parseColor rejects,
             // throws here; the exception is swallowed and the popup opens without a colour
             // change.
             JSONObject cssJson = fields.getJSONObject("params").getJSONObject("css");
             if (!TextUtils.isEmpty(cssJson.getString("bodyBgColor"))){
                 viewManager.setBodyBgColor(Color.parseColor(cssJson.getString("bodyBgColor")));
             }
         } catch (Exception e) { }
        viewManager.showPopup(components,eventModel,new PopupWindowManager.OnCancelListener(){
            @Override
            public void onCancel() {
                // Cancelling the popup runs event.rollback(), which goes through the rollback
                // listener set above.
                event.rollback();
            }
        });
        // Keeps the triggering component paired with its event on the view manager.
        viewManager.setPopupWindowTrigger(new Pair<>(mComponent, idmEvent));
        mPresenter.getTradeEventHandler().setCurrentEvent(event);
    }

}
