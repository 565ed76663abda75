// Stand-in for the UTE nadal BLE SDK core (clip recorder): called members only. A simulated clip
// answers from <device.state.dir>/clip/ (see ble/open/UteBleClient.java).
package com.yc.nadalsdk.bean.recorder;

/** Outcome of binding the clip with a bind token: success and the device serial number. */
public class ResultHandshakeInfo {
    private final boolean success;
    private final String sn;

    public ResultHandshakeInfo(boolean success, String sn) {
        this.success = success;
        this.sn = sn;
    }

    public boolean getSuccess() { return success; }

    public String getSn() { return sn; }
}
