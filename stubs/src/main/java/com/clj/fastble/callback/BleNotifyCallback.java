// Stand-in for the FastBle library (com.clj.fastble, not served): called members only; the
// simulated BLE devices come from <device.state.dir>/ble/devices.json.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
