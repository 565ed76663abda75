// Stand-in for the Aliyun log-service producer SDK: logs are not sent anywhere; with persistence
// on they are appended (one JSON object a line) to the persistent file, and the callback hears
// the result.
package com.aliyun.sls.android.producer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config) throws LogProducerException {
        this(config, null);
    }

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
    }

    public synchronized LogProducerResult addLog(Log log) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        String line = new JSONObject(log.getContent()).toString();
        LogProducerResult result = LogProducerResult.LOG_PRODUCER_OK;
        if (config.persistent == 1 && config.persistentFilePath != null) {
            File file = new File(config.persistentFilePath);
            try (Writer w = new FileWriter(file, true)) {
                w.write(line);
                w.write('\n');
            } catch (IOException e) {
                result = LogProducerResult.LOG_PRODUCER_PERSISTENT_ERROR;
            }
        }
        if (callback != null) {
            callback.onCall(result.ordinal(), null, null, line.length(), line.length());
        }
        return result;
    }

    /**
     * The flush flag is ignored in this stub, which writes at once either way; in the SDK it asks
     * for the log to be sent without waiting for the next batch.
     */
    public LogProducerResult addLog(Log log, int flush) {
        return addLog(log);
    }

    /**
     * Empty in this stub; in the SDK this shuts down the producer and frees the native resources
     * it holds.
     */
    public void destroyLogProducer() {
    }
}
