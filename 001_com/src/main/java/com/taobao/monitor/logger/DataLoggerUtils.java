/*
 * Forwards log calls to a single static IDataLogger hook. Each call passes a category string
 * ("event", "trend", "funnel" or null) along with the aspect and arguments.
 */
package com.taobao.monitor.logger;

public class DataLoggerUtils {

    /**
     * Any code can replace this shared hook directly or through setDataLogger. Setting it to null
     * turns logging off.
     */
    public static IDataLogger dataLogger;

    public static void logEvent(String aspect, Object ... realArgs) {
        // Until a logger is installed, every call is dropped silently.
        if(dataLogger != null) {
            dataLogger.log(aspect, "event", realArgs);
        }
    }

    public static void logTrend(String aspect, Object ... realArgs) {
        if(dataLogger != null) {
            dataLogger.log(aspect, "trend", realArgs);
        }
    }

    public static void logFunnel(String aspect, Object ... realArgs) {
        if(dataLogger != null) {
            dataLogger.log(aspect, "funnel", realArgs);
        }
    }

    public static void log(String aspect, Object ... realArgs) {
        if(dataLogger != null) {
            dataLogger.log(aspect, null, realArgs);
        }
    }

    public static void setDataLogger(IDataLogger dataLogger) {
        DataLoggerUtils.dataLogger = dataLogger;
    }

}
