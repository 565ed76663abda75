/*
 * Gathers popup body components from grouped data by running the parent's extraction on each entry
 * of the componentGroups array. The results are joined in array order.
 */
package com.alibaba.android.ultron.trade.event;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.ultron.common.model.IDMComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以打开要选择的组的数据
 */
public class OpenSimpleGroupPopupSubscriber extends OpenSimplePopupSubscriber {

    public static final String KEY_COMPONENTS_GROUPS = "componentGroups";

    @Override
    public List<IDMComponent> getBodyComponent(JSONObject data, String key) {
        List<IDMComponent> components = new ArrayList<>();
        JSONArray groupArr = data.getJSONArray(KEY_COMPONENTS_GROUPS);
        // A missing or empty group array yields an empty list rather than null.
        if (groupArr == null || groupArr.isEmpty()) {
            return components;
        }
        for (int i = 0; i < groupArr.size(); i++) {
            // Each entry must be a JSONObject, and the same key is passed to every group.
            components.addAll(super.getBodyComponent((JSONObject) groupArr.get(i), key));
        }
        return components;
    }

}
