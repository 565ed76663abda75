/*
 * Confirms a simple popup using the component of the event currently held by the event handler. It
 * compares the asSelect objects in that component's data fields with its stashed copy, by
 * serialized JSON text. Linkage with that event runs only when they differ, and the popup is then
 * closed.
 */
package com.alibaba.android.ultron.trade.event;

import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.ultron.common.model.IDMComponent;

public class ConfirmSimplePopupSubscriber extends BaseSubscriber {

    @Override
    public void onHandleEvent(TradeEvent event) {
        TradeEvent lastEvent = mPresenter.getTradeEventHandler().getCurrentEvent();
        // Both the current event and this subscriber's own component must exist; otherwise the
        // popup stays open.
        if (lastEvent == null || mComponent == null) {
            return;
        }
        IDMComponent component = lastEvent.getComponent();
        // The component checked is the current event's component, not mComponent.
        if (hasComponentDataChanged(component)) {
            mPresenter.getDataManager().respondToLinkage(component, lastEvent);
        }
        mPresenter.getViewManager().closePopupWindow(true);
    }

    private boolean hasComponentDataChanged(IDMComponent comp) {
        JSONObject stash = comp.getStashData();
        JSONObject data = comp.getData();
        if (stash == null || data == null) {
            return false;
        }
        boolean equal = false;
        try {
            JSONObject dataFields = data.getJSONObject("fields");
            JSONObject stashFields = stash.getJSONObject("fields");
            // Grouped data compares asSelect pairwise up to the shorter list. For example, 3 data
            // groups against 2 stash groups compares indices 0 and 1 only, stopping at the first
            // mismatch. With zero groups, equal stays false and the component counts as changed.
            if (dataFields.containsKey("componentGroups")) {
                JSONArray dataGroups = dataFields.getJSONArray("componentGroups");
                JSONArray stashGroups = stashFields.getJSONArray("componentGroups");
                int count = Math.min(dataGroups.size(), stashGroups.size());
                for (int i = 0; i < count; i++) {
                    JSONObject dataGroup = (JSONObject) dataGroups.get(i);
                    JSONObject stashGroup = (JSONObject) stashGroups.get(i);
                    equal = isEqual(dataGroup.getJSONObject("asSelect"), stashGroup.getJSONObject("asSelect"));
                    if (!equal) {
                        break;
                    }
                }
            } else {
                JSONObject dataSelect = dataFields.getJSONObject("asSelect");
                JSONObject stashSelect = stashFields.getJSONObject("asSelect");
                equal = isEqual(dataSelect, stashSelect);
            }
        } catch (Exception ignore) {
        }
        return !equal;
    }

    /**
     * Compares the two objects by their serialized JSON strings; a null argument throws, which the
     * caller counts as a change.
     */
    public final boolean isEqual(JSONObject a, JSONObject b) {
        return a.toJSONString().equals(b.toJSONString());
    }

}
