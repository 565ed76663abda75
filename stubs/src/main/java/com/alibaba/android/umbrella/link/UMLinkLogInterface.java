// Stand-in for the Umbrella business-monitor SDK: the monitor's logging service.
package com.alibaba.android.umbrella.link;

import com.alibaba.android.umbrella.link.export.UMDimKey;
import com.alibaba.android.umbrella.link.export.UMUserData;

import java.util.Map;

public interface UMLinkLogInterface {
    void logInfo(String bizType, String eventId, String template, UMRefContext refContext,
                 Map<UMDimKey, Object> dims, UMUserData userData);

    void commitFailure(String biz, String monitorPoint, String errorCode, String errorMessage, String arg,
                       Map<String, String> args, String dimension, String metric);

    void commitSuccess(String biz, String monitorPoint, String arg, String arg1, String arg2,
                       Map<String, String> dimensionValues);
}
