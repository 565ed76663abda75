// Stand-in for the FastBle library (com.clj.fastble, not served): called members only; the
// simulated BLE devices come from <device.state.dir>/ble/devices.json.
package com.clj.fastble.data;

public enum BleScanState { STATE_IDLE, STATE_SCANNING }
