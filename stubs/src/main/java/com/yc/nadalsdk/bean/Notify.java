// Stand-in for the UTE nadal BLE SDK core (clip recorder): called members only. A simulated clip
// answers from <device.state.dir>/clip/ (see ble/open/UteBleClient.java).
package com.yc.nadalsdk.bean;

/** A device event: type code and payload (battery 264, sync data 669/670/671, record 917/918/924/925). */
public class Notify {
    private final int type;
    private final Object data;

    public Notify(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() { return type; }

    public Object getData() { return data; }
}
