// Stand-in for the Motu crash reporter: its options.
package com.alibaba.motu.crashreporter;

/**
 * The options are only stored: the stub reporter never reads them, while the real reporter acts on
 * them.
 */
public class ReporterConfigure {
    public boolean enableDebug;
    public boolean enableDumpSysLog;
    public boolean enableDumpRadioLog;
    public boolean enableDumpEventsLog;
    public boolean enableCatchANRException;
    public boolean enableANRMainThreadOnly;
    public boolean enableDumpAllThread;
    public boolean enableDeduplication = true;
    public boolean isCloseMainLooperSampling;

    public void setEnableDebug(boolean v) { enableDebug = v; }
    public void setEnableDumpSysLog(boolean v) { enableDumpSysLog = v; }
    public void setEnableDumpRadioLog(boolean v) { enableDumpRadioLog = v; }
    public void setEnableDumpEventsLog(boolean v) { enableDumpEventsLog = v; }
    public void setEnableCatchANRException(boolean v) { enableCatchANRException = v; }
    public void setEnableANRMainThreadOnly(boolean v) { enableANRMainThreadOnly = v; }
    public void setEnableDumpAllThread(boolean v) { enableDumpAllThread = v; }
}
