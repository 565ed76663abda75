/*
 * Confirms a popup by checking each component listed on the event that opened it against its
 * stashed data. Only if one differs does it copy the popup components' data into that event's
 * params and ask the data manager to run linkage for the triggering component. The view manager's
 * popup trigger pair supplies both the component (first) and the event (second). A rollback
 * handler over the same components is set on the handled event before linkage. The popup is closed
 * whenever a trigger event exists.
 */
package com.alibaba.android.ultron.trade.event;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.alibaba.android.ultron.trade.event.rollback.MultiComponentRollbackHandler;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.ultron.common.model.IDMComponent;
import com.taobao.android.ultron.common.model.IDMEvent;

import java.util.List;

/**
 * 处理确认提交的方法，包括radio select, group popup等类型的
 */
public class ConfirmPopupWindowSubscriber extends BaseSubscriber {

    public ConfirmPopupWindowSubscriber() {
        enableControlFrequency();
    }

    @Override
    public void onHandleEvent(TradeEvent event) {

        IDMEvent triggerEvent = getTriggerEvent();
        // With no trigger event there is nothing to confirm, and the popup is left open.
        if (triggerEvent == null) {
            return;
        }
        List<IDMComponent> components = triggerEvent.getComponents();
        if (hasComponnetsDataChanged(components)) {
            event.setRollbackListener(new MultiComponentRollbackHandler(components));
            // Params are written before linkage so the trigger event holds the popup's current
            // values when linkage runs.
            writeEventFieldsToPopupTrigger();
            mPresenter.getDataManager().respondToLinkage(getTrigger(), event);
        }
        // Closes the popup whether or not any data changed.
        mPresenter.getViewManager().closePopupWindow(true);
    }

    public final IDMComponent getTrigger() {
        // The raw Pair is cast on read: first must be an IDMComponent and second an IDMEvent.
        Pair popupWindowTrigger = mPresenter.getViewManager().getPopupWindowTrigger();
        if (popupWindowTrigger == null) {
            return null;
        }
        return (IDMComponent) popupWindowTrigger.first;
    }

    public final IDMEvent getTriggerEvent() {
        Pair popupWindowTrigger = mPresenter.getViewManager().getPopupWindowTrigger();
        if (popupWindowTrigger == null) {
            return null;
        }
        return (IDMEvent) popupWindowTrigger.second;
    }

    /**
     * 将弹窗内各组件的数据回写到触发事件的params中
     */
    public final void writeEventFieldsToPopupTrigger() {
        // Writes only while the popup is showing; onHandleEvent calls this before closing it.
        if (!mPresenter.getViewManager().isPopupShowing()) {
            return;
        }
        IDMComponent component = getTrigger();
        IDMEvent event = getTriggerEvent();
        if (component == null || event == null) {
            return;
        }
        List<IDMComponent> components = event.getComponents();
        if (components == null) {
            return;
        }
        int size = components.size();
        JSONObject jsonObject = new JSONObject();
        // Each component's data is stored as a JSON string under its key; when two components
        // share a key, the later one wins.
        for (int i = 0; i < size; i++) {
            IDMComponent baseComponent = components.get(i);
            jsonObject.put(baseComponent.getKey(), baseComponent.getData().toJSONString());
        }
        JSONObject eventJsonObject = new JSONObject();
        eventJsonObject.put("params", jsonObject);
        writeDataBackToEvent(event, eventJsonObject);
    }

    /**
     * Returns true at the first non-null component whose data differs from its stash; a null or
     * empty list counts as unchanged.
     */
    public final boolean hasComponnetsDataChanged(List<IDMComponent> comps) {
        if (comps == null || comps.isEmpty()) {
            return false;
        }
        for (IDMComponent component : comps) {
            if (component != null && hasComponentDataChanged(component)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasComponentDataChanged(IDMComponent comp) {
        JSONObject stash = comp.getStashData();
        JSONObject data = comp.getData();
        // Without both a stash and data there is nothing to compare, so the component counts as
        // unchanged.
        if (stash == null || data == null) {
            return false;
        }
        boolean equal = false;
        try {
            equal = isJsonEqual(data, stash);
        } catch (Exception ignore) {
        }
        return !equal;
    }

    /**
     * Walks only the keys of a, requiring each value to equal b's value for that key and recursing
     * into nested objects. For example, a={x:1} and b={x:1,y:2} gives true. An empty key returns
     * false. A null value in a makes equals throw, which hasComponentDataChanged counts as a
     * change.
     */
    public static boolean isJsonEqual(JSONObject a, JSONObject b) {
        if (a == null || b == null) {
            return false;
        }
        for(String key : a.keySet()){
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            Object o = a.get(key);
            Object container = b.get(key);
            boolean fieldEqual;
            if (o instanceof JSONObject) {
                fieldEqual = isJsonEqual((JSONObject) o, (JSONObject) container);
            } else {
                fieldEqual = o.equals(container);
            }
            if (!fieldEqual) {
                return false;
            }
        }
        return true;
    }

}
