/*
 * Handles the result of a page opened by URL in an automated request flow. It writes a status
 * object into the last event, then either treats the return as going back or passes the result on
 * to the parent handler.
 */
package com.alibaba.android.ultron.trade.event;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.alibaba.fastjson.JSONObject;

/**
 * 用于处理自动化请求场景的Open Url页面返回结果
 */
public class AutoJumpOpenUrlResultSubscriber extends OpenUrlResultSubscriber {

    @Override
    public void onHandleEvent(TradeEvent event) {
        super.onHandleEvent(event);
    }

    /**
     * 处理H5返回的结果，当返回成功后，会触发原子能力的异步请求
     */
    @Override
    public void handleH5Result(Intent data, int resultCode) {
        // A result other than RESULT_OK, or a missing Intent, is treated as going back, so the
        // parent's result handling is skipped.
        if (resultCode != Activity.RESULT_OK || data == null) {
            handleBackOperate();
        } else {
            JSONObject dataJson = new JSONObject();
            // The H5AsyncRequest status is written before the parent runs, so the event already
            // carries it whatever the parent then does.
            dataJson.put("status", "H5AsyncRequest");
            writeDataBackToEvent(mLastIDMEvent, dataJson);

            super.handleH5Result(data, resultCode);
        }
    }

    /**
     * 处理返回H5的操作
     */
    public final void handleBackOperate() {
        JSONObject dataJson = new JSONObject();
        dataJson.put("status", "H5Back");
        writeDataBackToEvent(mLastIDMEvent, dataJson);
        // Linkage still runs for the current component on a back return, with H5Back recorded in
        // the last event.
        mPresenter.getDataManager().respondToLinkage(mComponent);
    }
}
