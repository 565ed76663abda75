// Stand-in for the Mega ability framework: switches and logging the host injects.
package com.alibaba.ability;

import com.alibaba.ability.inject.ILogging;
import com.alibaba.ability.inject.ISwitcher;

public class InterfaceInjection {
    private static volatile ISwitcher switcher;
    private static volatile ILogging logging;

    public static void setSwitcher(ISwitcher s) {
        switcher = s;
    }

    public static ISwitcher getSwitcher() {
        return switcher;
    }

    public static void setLogging(ILogging l) {
        logging = l;
    }

    public static ILogging getLogging() {
        return logging;
    }
}
