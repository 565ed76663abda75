// Stand-in for the UTE nadal BLE SDK core (clip recorder): called members only. A simulated clip
// answers from <device.state.dir>/clip/ (see ble/open/UteBleClient.java).
package com.yc.nadalsdk.bean;

public class BatteryInfo {
    private final int percents;
    private final int level;
    private final boolean charging;
    private final boolean lowBattery;

    public BatteryInfo(int percents, int level, boolean charging, boolean lowBattery) {
        this.percents = percents;
        this.level = level;
        this.charging = charging;
        this.lowBattery = lowBattery;
    }

    public int getPercents() { return percents; }

    public int getLevel() { return level; }

    public boolean isCharging() { return charging; }

    public boolean isLowBattery() { return lowBattery; }
}
