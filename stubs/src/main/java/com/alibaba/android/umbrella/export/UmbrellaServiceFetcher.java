// Stand-in for the Umbrella business-monitor SDK: hands out the monitor service. No monitor server
// is reachable here: each event goes to the log (tag "Umbrella") and into a short in-memory record
// ("biz|point|success" or "biz|point|fail:code"; "biz|event|info"), kept for the app's own checks.
package com.alibaba.android.umbrella.export;

import android.util.Log;

import com.alibaba.android.umbrella.link.UMLinkLogInterface;
import com.alibaba.android.umbrella.link.UMRefContext;
import com.alibaba.android.umbrella.link.export.UMDimKey;
import com.alibaba.android.umbrella.link.export.UMUserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UmbrellaServiceFetcher {
    private static final int MAX = 100;
    private static final List<String> RECORDS = new ArrayList<>();

    private static final UMLinkLogInterface UMBRELLA = new UMLinkLogInterface() {
        @Override
        public void logInfo(String bizType, String eventId, String template, UMRefContext refContext,
                            Map<UMDimKey, Object> dims, UMUserData userData) {
            record(bizType + "|" + eventId + "|info", template);
        }

        @Override
        public void commitFailure(String biz, String monitorPoint, String errorCode, String errorMessage, String arg,
                                  Map<String, String> args, String dimension, String metric) {
            record(biz + "|" + monitorPoint + "|fail:" + errorCode, errorMessage);
        }

        @Override
        public void commitSuccess(String biz, String monitorPoint, String arg, String arg1, String arg2,
                                  Map<String, String> dimensionValues) {
            record(biz + "|" + monitorPoint + "|success", arg);
        }
    };

    public static UMLinkLogInterface getUmbrella() {
        return UMBRELLA;
    }

    public static List<String> records() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }

    private static void record(String key, String detail) {
        Log.i("Umbrella", key + " " + detail);
        synchronized (RECORDS) {
            if (RECORDS.size() >= MAX) {
                RECORDS.remove(0);
            }
            RECORDS.add(key);
        }
    }
}
