// Stand-in for the Aliyun log-service producer SDK (its native library cannot load here).
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
