/*
 * Turns a component's tracking event into a TradeEvent and dispatches it through the presenter's
 * handler. The first event listed under the event type ("userTrack" by default) supplies the type
 * and fields. Extra args are merged into fields.args before dispatch, and a component with no such
 * event type sends nothing.
 */
package com.alibaba.android.utils;

import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.alibaba.android.ultron.trade.presenter.IPresenter;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.ultron.common.model.IDMComponent;
import com.taobao.android.ultron.datamodel.imp.DMEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @function: 埋点工具类
 */
public class TrackerUtils {


    public static void sendTracker(IPresenter presenter, IDMComponent component) {
        sendTracker(presenter,component,new HashMap<String, String>(),"userTrack");
    }

    public static void sendTracker(IPresenter presenter, IDMComponent component, HashMap<String,String> args) {
        sendTracker(presenter,component,args,"userTrack");
    }

    public static void sendTracker(IPresenter presenter, IDMComponent component, HashMap<String,String> args, String eventType) {
        TradeEvent tradeEvent = presenter.getTradeEventHandler().buildTradeEvent();
        // The TradeEvent is built before this check, so an early return discards it without
        // dispatch.
        if(!component.getEvents().containsKey(eventType)){
            return;
        }
        JSONArray jsonArray = component.getEvents().getJSONArray(eventType);
        JSONObject eventJson = jsonArray.getJSONObject(0);
        tradeEvent.setEventType(eventJson.getString("type"));
        // When fields is missing, a fresh object is used; an "args" object is created on demand
        // when there are args to add.
        JSONObject fields = eventJson.getJSONObject("fields") == null ? new JSONObject() : eventJson.getJSONObject("fields");
        // Example: args {"a":"1"} with fields lacking "args" gives fields.args = {"a":"1"}; a key
        // already in fields.args is overwritten by the same key in args.
        for (Map.Entry<String, String> entry : args.entrySet()) {
            if (fields.getJSONObject("args") == null) {
                fields.put("args", new JSONObject());
            }
            fields.getJSONObject("args").put(entry.getKey(),entry.getValue());
        }
        // fields may be the object stored in the component's event data, so merged args can remain
        // there for later calls.
        tradeEvent.setEventParams(new DMEvent(eventJson.getString("type"),fields,new ArrayList<>()));
        tradeEvent.setComponent(component);
        presenter.getTradeEventHandler().dispatchEvent(tradeEvent);
    }
}
