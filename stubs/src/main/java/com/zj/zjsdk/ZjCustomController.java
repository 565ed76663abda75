// Stand-in for the ZJ ad SDK: its privacy controller holder (all allowed unless overridden).
package com.zj.zjsdk;

public class ZjCustomController {
    private static final ZjCustomController INSTANCE = new ZjCustomController();
    private Controller customController = new Controller() { };
    private java.util.HashMap<String, String> extraUserData;

    public static ZjCustomController getInstance() { return INSTANCE; }

    public Controller getCustomController() { return customController; }

    public void setCustomController(Controller c) { customController = c; }

    /** Extra host flags ("0" = not allowed) the SDK reads once. */
    public java.util.HashMap<String, String> getExtraUserData() { return extraUserData; }

    public void setExtraUserData(java.util.HashMap<String, String> data) { extraUserData = data; }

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
        public boolean canUseNetworkState() { return true; }
        /** Values the host supplies in place of the ones the SDK may not read itself. */
        public android.location.Location getLocation() { return null; }
        public String getImei() { return null; }
        public String[] getImeis() { return null; }
        public String getAndroidId() { return null; }
        public String getMacAddress() { return null; }
        public String getOaid() { return null; }
        public java.util.List<String> getInstalledPackages() { return null; }
    }
}
