/*
 * Handles a single choice inside an array held in the component's fields. getSelectByKeyPath runs
 * first: it resolves the array from the path in extra parameter 1 and reads the index and flag
 * name from extra parameters 2 and 3. onHandleEvent then checks the clicked element, clears the
 * flag on every element and sets the clicked one. It records the index and asks the data manager
 * to respond, with tracking sent afterwards.
 */
package com.alibaba.android.events;

import android.text.TextUtils;

import com.alibaba.android.ultron.trade.event.BaseSubscriber;
import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.alibaba.android.ultron.trade.event.rollback.DefaultRollbackHandler;
import com.alibaba.android.utils.TrackerUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 升级版selectAndAsync:
 * 支持在数组中选择。
 * index数组索引   lastPath为数组所在的属性   key为数组元素中需要更新的子属性
 * 调用方式:
 * arg1 : 数组所在的路径
 * arg2 : 数组索引index
 * arg3 : 需要更新的子属性key
 * 将数组内所有元素的key都设置为"false"，将index处元素的key设置为原值的相反值，
 * 并把index记录到本组件fields的selectIndex中
 */

public class SelectArrayAndAsyncSubscriber extends BaseSubscriber {

    public static final String TAG = "selectArrayAndAsync";

    public String index;
    public String key;
    public String lastPath;
    public JSONArray tmpArray;

    @Override
    public void onHandleEvent(TradeEvent event) {
        event.setRollbackListener(new DefaultRollbackHandler(mComponent, mPresenter));
        getSelectByKeyPath();
        // 获取用户选中项数组的组件
        JSONObject updateObject = tmpArray.getJSONObject(Integer.parseInt(index));
        // 不写默认是false
        boolean allowUnselect = updateObject.getBoolean("allowUnselect") == null ?
                false : updateObject.getBoolean("allowUnselect");
        // 不写默认是false
        boolean currentSelect = updateObject.getBoolean(key) == null ?
                false : updateObject.getBoolean(key);
        // An element marked "available": false is left unchanged, and so is the whole array.
        if (updateObject.getBoolean("available") != null && !updateObject.getBoolean("available")) {
            return;
        }
        // When unselecting is not allowed, clicking the element that is already selected changes
        // nothing.
        if (!allowUnselect && currentSelect) {
            return;
        }
        //将所有的属性值设为false
        for (JSONObject element : (Iterable<JSONObject>) (Iterable) tmpArray) {
            // Every element is reset first, so at most the clicked element can end up "true".
            element.put(key, "false");
        }
        //只对点击的index 做状态处理
        updateObject.put(key, "" + !currentSelect);
        //记录用户客户端选择数据
        mComponent.getFields().put("selectIndex",index);
        mPresenter.getDataManager().respondToLinkage(mComponent, event);
        TrackerUtils.sendTracker(mPresenter, mComponent);
    }

    //获取用户选中项数组的组件

    private void getSelectByKeyPath() {
        String keyPath = (String) getExtraParams(1);
        if (TextUtils.isEmpty(keyPath)) {
            // An empty path leaves index, key and tmpArray from the previous event.
            return;
        }
        JSONObject ret = mComponent.getFields();
        String[] keyPathArray = keyPath.split("\\.");
        // Unlike SelectAndAsyncSubscriber, the path has no [n] syntax. Every segment before the
        // last must name an object, and the last one names the array; for example, "a.b.list"
        // reads the array list inside a.b.
        for (int i = 0; i < keyPathArray.length - 1; i++) {
            String key = keyPathArray[i];
            ret = ret.getJSONObject(key);
        }
        lastPath = keyPathArray[keyPathArray.length - 1];
        index = (String) getExtraParams(2);
        key = (String) getExtraParams(3);
        tmpArray = ret.getJSONArray(lastPath);
    }
}
