// Stand-in for the UTE nadal BLE SDK core (clip recorder): called members only. A simulated clip
// answers from <device.state.dir>/clip/ (see ble/open/UteBleClient.java).
package com.yc.nadalsdk.bean.recorder;

public class AudioRecordInfo {
    private final String sessionId;

    public AudioRecordInfo(String sessionId) { this.sessionId = sessionId; }

    public String getSessionId() { return sessionId; }
}
