/*
 * Toggles a flag inside the triggering component's fields and then asks the data manager to
 * respond to the change. getSelectByKeyPath must run first: it resolves the dotted path from extra
 * parameter 1 into tmp, the parent object, and key, the last segment. The toggle is skipped when
 * the target is unavailable, or when it is already selected and unselecting is not allowed.
 * Otherwise a tracking event is sent after the data manager responds.
 */
package com.alibaba.android.events;

import android.text.TextUtils;

import com.alibaba.android.ultron.trade.event.BaseSubscriber;
import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.alibaba.android.ultron.trade.event.rollback.DefaultRollbackHandler;
import com.alibaba.android.utils.TrackerUtils;
import com.alibaba.fastjson.JSONObject;

public class SelectAndAsyncSubscriber extends BaseSubscriber {

    public static final String TAG = "selectAndAsync";

    public String key;
    public JSONObject tmp;

    @Override
    public void onHandleEvent(TradeEvent event) {
        // The rollback handler is attached before any field is changed.
        event.setRollbackListener(new DefaultRollbackHandler(mComponent, mPresenter));
        getSelectByKeyPath();
        // 不写默认是false
        boolean allowUnselect = tmp.getBoolean("allowUnselect") == null ?
                false : tmp.getBoolean("allowUnselect");
        // 不写默认是false
        boolean currentSelect = tmp.getBoolean(key) == null ?
                false : tmp.getBoolean(key);
        // 不写默认是available
        if (tmp.getBoolean("available") != null && !tmp.getBoolean("available")){
            return;
        }
        // 不允许取消，且当前是选中状态，直接return
        if (!allowUnselect && currentSelect){
            return;
        }
        // The new state is written as the string "true" or "false", not as a boolean.
        tmp.put(key, "" + !currentSelect);
        mPresenter.getDataManager().respondToLinkage(mComponent, event);
        TrackerUtils.sendTracker(mPresenter, mComponent);
    }

    public final void getSelectByKeyPath() {
        String keyPath = (String) getExtraParams(1);
        if (TextUtils.isEmpty(keyPath)) {
            // With an empty path, tmp and key keep whatever the previous event left in them.
            return;
        }
        tmp = mComponent.getFields();
        String[] keyPathArray = keyPath.split("\\.");
        // The loop stops before the last segment. For example, "couponInfoList[0].selected" steps
        // into element 0 of the array couponInfoList, and key becomes "selected".
        for (int i = 0; i < keyPathArray.length - 1; i++) {
            String key = keyPathArray[i];
            if (key.contains("[")) {
                //比如couponInfoList[0]
                String listKey = key.split("\\[")[0];
                int index = Integer.parseInt(key.split("\\[")[1].replace("]", ""));
                tmp = tmp.getJSONArray(listKey).getJSONObject(index);
            } else {
                tmp = tmp.getJSONObject(key);
            }
        }
        key = keyPathArray[keyPathArray.length - 1];
    }
}
