/*
 * Replaces the render network call with local JSON. After a 100 ms delay on a Handler, mockInfo is
 * parsed into the given DMContext, or a new one, through ParseResponseHelper. Parse success merges
 * components and reports code 0 with that context. Otherwise a "parse error" response is reported
 * as a system error with code 0. convertStreamToString reads a whole stream into a string.
 */
package com.alibaba.android.request.bizRequest;

import android.content.Context;
import android.os.Handler;

import com.alibaba.android.core.CashierDataManager;
import com.alibaba.android.halo.monitor.AlarmMonitor;
import com.alibaba.android.halo.monitor.MonitorFactory;
import com.alibaba.android.ultron.trade.data.request.Request;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.ultron.datamodel.AbsRequestCallback;
import com.taobao.android.ultron.datamodel.IDMContext;
import com.taobao.android.ultron.datamodel.imp.DMContext;
import com.taobao.android.ultron.datamodel.imp.ParseResponseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 用于测试构建订单的假数据.
 */

public class MockBuildOrderRequester extends BuildOrderRequester {

    /**
     * Raw JSON text served as the response. It must be non-null, because getBytes() is called on
     * it inside the posted runnable.
     */
    public String mockInfo;

    public MockBuildOrderRequester(CashierDataManager dataManager, Context context, Request request, String mockInfo) {
        super(dataManager, context, request);
        this.mockInfo = mockInfo;
    }

    @Override
    public void sendRequest(AbsRequestCallback callback, IDMContext dataContext, Object tag) {
        ((AlarmMonitor)MonitorFactory.find("rear_cashier"))
                .commitNetworkRequestStart("render", getRequest().getApiName());
        // Only the start event is recorded here; the result arrives through the delayed runnable.
        useLocalMockData(callback, dataContext, tag);
    }

    public final void useLocalMockData(final AbsRequestCallback callback, final IDMContext idmContext, final Object host) {
        // new Handler() binds to the calling thread's Looper, so sendRequest must be called on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reuses the caller's context when given and otherwise creates a fresh DMContext.
                // A non-DMContext argument fails this cast.
                DMContext dmContext = idmContext != null ?
                        (DMContext) idmContext : new DMContext(true);
                ParseResponseHelper helper = new ParseResponseHelper(dmContext);
                JSONObject data = JSON.parseObject(mockInfo);
                MtopResponse mtopResponse = new MtopResponse();
                // The response carries the mock text as its body but has no headers or return code
                // set.
                mtopResponse.setBytedata(mockInfo.getBytes());
                // Parsing fills dmContext, and isSuccess() below reports whether the mock data was
                // accepted.
                helper.parseResponse(data);
                if (helper.isSuccess()) {
                    try {
                        ((AlarmMonitor)MonitorFactory.find("rear_cashier"))
                                .commitNetworkRequestFailed("render", getRequest().getApiName(),
                                        mtopResponse.getHeaderFields().get("eagleeye-traceid").get(0),
                                        mtopResponse.getRetCode(), mtopResponse.getRetMsg());
                    } catch (Exception ex) {
                    }
                    // Merges into the manager before notifying, as the real render requester does.
                    composeComponents(mDataManager, dmContext);
                    if (callback != null) {
                        // Unlike the parent, which hands over the manager's context, this passes
                        // the parsed dmContext itself, and both baseOutDo and ext are null.
                        callback.onSuccess(
                                0,
                                mtopResponse,
                                null,
                                dmContext,
                                null);
                    }
                } else {
                    try {
                        ((AlarmMonitor)MonitorFactory.find("rear_cashier"))
                                .commitNetworkRequestFailed("render", getRequest().getApiName(),
                                        mtopResponse.getHeaderFields().get("eagleeye-traceid").get(0),
                                        mtopResponse.getRetCode(), mtopResponse.getRetMsg());
                    } catch (Exception ex) {
                    }
                    if (callback != null) {
                        // A newly created response carrying "parse error" as code and message
                        // replaces the mock response, and systemError is set to true.
                        callback.onError(
                                0,
                                new MtopResponse("parse error", "parse error"),
                                null,
                                true,
                                null);
                    }
                }
            }
        }, 100);
    }

    /**
     * The "\A" delimiter matches only at the start of input, so next() returns the whole stream as
     * one token. An empty stream leaves s null. The stream is closed afterwards; an IOException
     * from close is printed and whatever was read is still returned.
     */
    public static String convertStreamToString(InputStream is) {
        String s = null;
        try {
            Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
            if (scanner.hasNext()) {
                s = scanner.next();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

}
