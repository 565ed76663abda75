// Stand-in for the UTE nadal BLE SDK core (clip recorder): called members only. A simulated clip
// answers from <device.state.dir>/clip/ (see ble/open/UteBleClient.java).
package com.yc.nadalsdk.bean.recorder;

/** Ask for the bytes [start, end) of a recording; realSync = the recording is still running. */
public class RequestSyncAudioRecordFileInfo {
    public String sessionId;
    public long start;
    public long end;
    public boolean realSync;
    public int fileType;

    public boolean isRealSync() { return realSync; }

    public void setRealSync(boolean realSync) { this.realSync = realSync; }
}
