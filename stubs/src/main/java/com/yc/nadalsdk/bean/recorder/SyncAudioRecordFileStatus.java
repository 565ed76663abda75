// Stand-in for the UTE nadal BLE SDK core (clip recorder): called members only. A simulated clip
// answers from <device.state.dir>/clip/ (see ble/open/UteBleClient.java).
package com.yc.nadalsdk.bean.recorder;

/** 0 = the file is there and data follows, 2 = no such file. */
public class SyncAudioRecordFileStatus {
    private final int fileStatus;

    public SyncAudioRecordFileStatus(int fileStatus) { this.fileStatus = fileStatus; }

    public int getFileStatus() { return fileStatus; }
}
