// Stand-in for the FastBle library (com.clj.fastble, not served): called members only; the
// simulated BLE devices come from <device.state.dir>/ble/devices.json.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
