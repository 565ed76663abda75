// Stand-in for the speech (NUI) SDK: the enums the app's speech code uses.
package com.alibaba.idst.nui;

public class Constants {
    public enum LogLevel {
        LOG_LEVEL_VERBOSE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_WARNING, LOG_LEVEL_ERROR, LOG_LEVEL_NONE;

        public static int toInt(LogLevel level) {
            return level == null ? LOG_LEVEL_NONE.ordinal() : level.ordinal();
        }
    }

    public enum NuiEvent {
        EVENT_TRANSCRIBER_STARTED, EVENT_ASR_PARTIAL_RESULT, EVENT_SENTENCE_END, EVENT_TRANSCRIBER_COMPLETE,
        EVENT_ASR_ERROR, EVENT_MIC_ERROR, EVENT_FILE_TRANS_RESULT
    }

    public enum AudioState { STATE_OPEN, STATE_PAUSE, STATE_CLOSE }

    public enum VadMode { TYPE_P2T, TYPE_VAD, TYPE_KWS }

    public enum NuiVprEvent { VPR_EVENT_NONE }
}
