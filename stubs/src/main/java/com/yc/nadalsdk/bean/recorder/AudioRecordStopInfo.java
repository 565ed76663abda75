// Stand-in for the UTE nadal BLE SDK core (clip recorder): called members only. A simulated clip
// answers from <device.state.dir>/clip/ (see ble/open/UteBleClient.java).
package com.yc.nadalsdk.bean.recorder;

public class AudioRecordStopInfo {
    private final int stopSrc;
    private final int fileExist;
    private final int fileSize;

    public AudioRecordStopInfo(int stopSrc, int fileExist, int fileSize) {
        this.stopSrc = stopSrc;
        this.fileExist = fileExist;
        this.fileSize = fileSize;
    }

    /** 0 = stopped by the app, 1 = by the device key. */
    public int getStopSrc() { return stopSrc; }

    /** 1 = the file is kept on the device. */
    public int getFileExist() { return fileExist; }

    public int getFileSize() { return fileSize; }
}
