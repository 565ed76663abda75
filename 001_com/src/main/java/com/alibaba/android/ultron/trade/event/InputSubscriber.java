/*
 * Reads an input type and text from the view params. It writes the text under "value" into both
 * the component and the event, with a default rollback handler set on the event. It triggers
 * linkage only for dialog-type input on a request event.
 */
package com.alibaba.android.ultron.trade.event;

import android.text.TextUtils;

import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.alibaba.android.ultron.trade.event.rollback.DefaultRollbackHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入控件事件
 */
public class InputSubscriber extends BaseSubscriber {

    public static final String KEY_INPUT_VALUE = "value";
    /**
     * Positions in the view params: type at 0, text at 1.
     */
    public static final int INPUT_TYPE_PARAM_INDEX = 0;
    public static final int INPUT_TEXT_PARAM_INDEX = 1;

    @Override
    public void onHandleEvent(TradeEvent event) {
        CharSequence type = (CharSequence) getViewParams(INPUT_TYPE_PARAM_INDEX);
        CharSequence text = (CharSequence) getViewParams(INPUT_TEXT_PARAM_INDEX);
        // An empty type or null text ends handling with nothing written; empty text is still
        // written.
        if (TextUtils.isEmpty(type) || text == null) {
            return;
        }
        Map<String, Object> componentData = new HashMap<>();
        componentData.put(KEY_INPUT_VALUE, text.toString());
        event.setRollbackListener(new DefaultRollbackHandler(mComponent, mPresenter));
        writeDataBackToComponent(componentData);
        writeDataBackToEvent(componentData);
        // Only "dialog" input (case-insensitive) on a request event triggers linkage at once;
        // other types only store the value.
        if ("dialog".equalsIgnoreCase(type.toString()) && isRequestEvent()) {
            mPresenter.getDataManager().respondToLinkage(mComponent, event);
        }
    }

}
