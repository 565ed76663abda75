/*
 * Common parent for the cashier requesters in this package: it adds nothing to AbsRequester and
 * only passes the data manager, context and request to its constructor.
 */
package com.alibaba.android.request.bizRequest;

import android.content.Context;

import com.alibaba.android.ultron.trade.data.request.AbsRequester;
import com.alibaba.android.ultron.trade.data.request.Request;
import com.alibaba.android.ultron.trade.presenter.BaseDataManager;

/**
 * 收银台主动拉取数据的基类 Requester.
 */

public abstract class PurchaseBaseRequester extends AbsRequester {

    public PurchaseBaseRequester(BaseDataManager dataManager, Context context, Request request) {
        super(dataManager, context, request);
    }

}
