// Stand-in for the Mega ability framework: host logging.
package com.alibaba.ability.inject;

import java.util.Map;

public interface ILogging {
    void rvLog(int level, String module, String eventName, String traceId, String parentId, Map<String, Object> ext);

    void tLogE(String module, String tag, String msg);

    void tLogI(String module, String tag, String msg);
}
