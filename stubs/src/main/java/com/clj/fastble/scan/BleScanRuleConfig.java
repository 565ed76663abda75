// Stand-in for the FastBle library (com.clj.fastble, not served): called members only; the
// simulated BLE devices come from <device.state.dir>/ble/devices.json.
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private String[] deviceMacs = new String[0];
    private boolean autoConnect;
    private long scanTimeOut = 10000L;

    public String[] getDeviceMacs() { return deviceMacs; }

    public boolean isAutoConnect() { return autoConnect; }

    public long getScanTimeOut() { return scanTimeOut; }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setDeviceMac(String... macs) { config.deviceMacs = macs; return this; }

        public Builder setAutoConnect(boolean autoConnect) { config.autoConnect = autoConnect; return this; }

        public Builder setScanTimeOut(long timeOut) { config.scanTimeOut = timeOut; return this; }

        public BleScanRuleConfig build() { return config; }
    }
}
