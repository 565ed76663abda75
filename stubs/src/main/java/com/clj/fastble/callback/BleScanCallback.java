// Stand-in for the FastBle library (com.clj.fastble, not served): called members only; the
// simulated BLE devices come from <device.state.dir>/ble/devices.json.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;
import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
