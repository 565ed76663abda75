// Stand-in for the UTE nadal BLE SDK core (clip recorder): called members only. A simulated clip
// answers from <device.state.dir>/clip/ (see ble/open/UteBleClient.java).
package com.yc.nadalsdk.scan;

/** One advertisement seen in a scan, with the fields the clip puts in it. */
public class UteScanDevice {
    private final String name;
    private final String address;
    private final int rssi;
    private final String sn;
    private final String firmwareVersion;
    private final String projectCode;
    private final int manufacturerId;
    private final int bindStatus;
    private final int protocolVersion;

    public UteScanDevice(String name, String address, int rssi, String sn, String firmwareVersion, String projectCode,
                         int manufacturerId, int bindStatus, int protocolVersion) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.sn = sn;
        this.firmwareVersion = firmwareVersion;
        this.projectCode = projectCode;
        this.manufacturerId = manufacturerId;
        this.bindStatus = bindStatus;
        this.protocolVersion = protocolVersion;
    }

    public String getName() { return name; }

    public String getAddress() { return address; }

    public int getRssi() { return rssi; }

    public String getSn() { return sn; }

    public String getFirmwareVersion() { return firmwareVersion; }

    public String getProjectCode() { return projectCode; }

    public int getManufacturerId() { return manufacturerId; }

    public int getBindStatus() { return bindStatus; }

    public int getProtocolVersion() { return protocolVersion; }
}
