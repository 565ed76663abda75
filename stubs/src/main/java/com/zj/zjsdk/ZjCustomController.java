// Stand-in for the ZJ ad SDK: its privacy controller holder (all allowed unless overridden).
package com.zj.zjsdk;

public class ZjCustomController {
    private static final ZjCustomController INSTANCE = new ZjCustomController();
    private Controller customController = new Controller() { };

    public static ZjCustomController getInstance() { return INSTANCE; }

    public Controller getCustomController() { return customController; }

    public void setCustomController(Controller c) { customController = c; }

    public abstract static class Controller {
        public boolean canUsePhoneState() { return true; }
        public boolean canUseAndroidId() { return true; }
        public boolean canUseOaid() { return true; }
        public boolean canUseMacAddress() { return true; }
        public boolean canUseStoragePermission() { return true; }
        public boolean canReadLocation() { return true; }
        public boolean canReadNearbyWifiList() { return true; }
        public boolean canRecordAudio() { return true; }
        public boolean canReadInstalledPackages() { return true; }
        public boolean canReadBootId() { return true; }
    }
}
