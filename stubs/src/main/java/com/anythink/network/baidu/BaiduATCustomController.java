// Stand-in for the Taku (TopOn) adapter of Baidu: the permission switches (all allowed unless overridden).
package com.anythink.network.baidu;

public abstract class BaiduATCustomController {
    public boolean getPermissionReadDeviceID() { return true; }
    public boolean getPermissionLocation() { return true; }
    public boolean getPermissionRunningApp() { return true; }
    public boolean getPermissionAppList() { return true; }
    public boolean getPermissionStorage() { return true; }
    public boolean getPermissionAppUpdate() { return true; }
}
