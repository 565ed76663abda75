/*
 * Turns the host app's ZjCustomController settings into one shared snapshot of privacy switches
 * and substitute values, plus a private copy of its extra user data. getInstance builds the single
 * instance on first call. The constructor reads the controller once, and later changes to the
 * controller are not seen. After copying, it clears the controller's extra data. isAllowed and
 * getExtraValue then answer lookups from that copy, and callers read permissions through
 * getControllerState.
 */
package com.zj.zjsdkplug.internal.device;

import android.location.Location;

import com.zj.zjsdk.ZjCustomController;
import com.zj.zjsdkplug.internal.util.Logger;
import com.zj.zjsdkplug.internal.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class CustomControllerConfig {
    public static final String TAG = "CustomController";
    public static CustomControllerConfig instance;
    public ControllerSnapshot controllerState;
    public HashMap<String, String> extraUserData;

    public CustomControllerConfig() {
        // If fetching the controller throws, the default all-allowed snapshot is used and the
        // early return skips the extra-data copy below.
        try {
            ZjCustomController.Controller customController = ZjCustomController.getInstance().getCustomController();
            if (customController != null) {
                Logger.log(TAG, "已配置 ZjCustomController");
                // ControllerSnapshot is abstract, so the trailing {} makes an anonymous subclass
                // that can be instantiated.
                this.controllerState = new ControllerSnapshot(customController){};
            } else {
                this.controllerState = new ControllerSnapshot(){};
            }
        } catch (Throwable t) {
            Logger.error(TAG, "constructor error", t);
            this.controllerState = new ControllerSnapshot(){};
            return;
        }
        try {
            // Only a non-empty map is copied. The source is then set to null, so a later
            // construction would find nothing to copy.
            HashMap<String, String> userData = ZjCustomController.getInstance().getExtraUserData();
            if (userData != null && !userData.isEmpty()) {
                this.extraUserData = new HashMap<String, String>(userData);
                ZjCustomController.getInstance().setExtraUserData(null);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Returns false only when extra data exists and maps the key to exactly "0". With {"x":"0"},
     * isAllowed("x") is false, while isAllowed("y") and every key with an empty map are true.
     */
    public boolean isAllowed(String key) {
        if (this.extraUserData != null && !this.extraUserData.isEmpty()) {
            String value = this.extraUserData.get(key);
            return value == null || !value.equals("0");
        }
        return true;
    }

    public ControllerSnapshot getControllerState() {
        return this.controllerState;
    }

    /**
     * Returns "" when no extra data was copied. Otherwise the mapped value goes through
     * StringUtil.orEmpty.
     */
    public String getExtraValue(String key) {
        if (this.extraUserData != null && !this.extraUserData.isEmpty()) {
            return StringUtil.orEmpty(this.extraUserData.get(key));
        }
        return "";
    }

    public static synchronized CustomControllerConfig getInstance() {
        // Lazy creation under the class lock, so concurrent first calls build only one
        // instance.
        if (instance == null) {
            CustomControllerConfig.instance= new CustomControllerConfig();
        }
        return instance;
    }
    
    /**
     * Holds one read of the controller's answers. Every switch defaults to allowed and every value
     * to empty or null, which is what the no-argument constructor keeps.
     */
    public static abstract class ControllerSnapshot {
        public boolean locationAllowed = true;
        public Location location = null;
        public boolean phoneStateAllowed = true;
        public String imei = "";
        public String[] imeis = null;
        public boolean androidIdAllowed = true;
        public String androidId = "";
        public boolean macAllowed = true;
        public String macAddress = "";
        public boolean oaidAllowed = true;
        public String oaid = "";
        public boolean networkStateAllowed = true;
        public boolean storageAllowed = true;
        public boolean installedPackagesAllowed = true;
        public List<String> installedPackages = null;
        public boolean audioAllowed = true;
        public boolean bootIdAllowed = true;
        public boolean nearbyWifiAllowed = true;

        public ControllerSnapshot() {
        }

        /**
         * Each switch is stored from the controller. Some values are copied only on a particular
         * answer, so the other values keep their defaults.
         */
        public ControllerSnapshot(ZjCustomController.Controller ctrl) {
            // The assignment inside the condition stores the answer and also gates the location
            // read, so location stays null when reading is refused.
            if (this.locationAllowed = ctrl.canReadLocation()) {
                this.location = ctrl.getLocation();
            }
            // IMEI values are taken from the controller only when phone-state use is refused. When
            // it is allowed, they stay "" and null.
            if (!(this.phoneStateAllowed = ctrl.canUsePhoneState())) {
                this.imei = ctrl.getImei();
                this.imeis = ctrl.getImeis();
            }
            try {
                // If canUseAndroidId throws, the phone-state answer is reused as the Android ID
                // switch.
                this.androidIdAllowed = ctrl.canUseAndroidId();
            } catch (Throwable ignored) {
                this.androidIdAllowed = ctrl.canUsePhoneState();
            }
            // As with IMEI, the controller's Android ID is copied only when its use is refused.
            if (!this.androidIdAllowed) {
                this.androidId = ctrl.getAndroidId();
            }
            // MAC address and OAID values are read whatever their switches say.
            this.macAllowed = ctrl.canUseMacAddress();
            this.macAddress = ctrl.getMacAddress();
            // canUseOaid is always asked, independent of the Android ID answer.
            this.oaidAllowed = ctrl.canUseOaid();
            this.oaid = ctrl.getOaid();
            this.networkStateAllowed = ctrl.canUseNetworkState();
            this.storageAllowed = ctrl.canUseStoragePermission();
            // The package list is copied from the controller only when reading installed packages
            // is refused. Otherwise it stays null.
            if (!(this.installedPackagesAllowed = ctrl.canReadInstalledPackages())) {
                this.installedPackages = ctrl.getInstalledPackages();
            }
            try {
                // If one of these three calls throws, its switch keeps its default of true.
                this.audioAllowed = ctrl.canRecordAudio();
            } catch (Throwable ignored) {
            }
            try {
                this.bootIdAllowed = ctrl.canReadBootId();
            } catch (Throwable ignored) {
            }
            try {
                this.nearbyWifiAllowed = ctrl.canReadNearbyWifiList();
            } catch (Throwable ignored) {
            }
        }

        public boolean isBootIdAllowed() {
            return this.bootIdAllowed;
        }

        public boolean isInstalledPackagesAllowed() {
            return this.installedPackagesAllowed;
        }

        public boolean isLocationAllowed() {
            return this.locationAllowed;
        }

        public boolean isNearbyWifiAllowed() {
            return this.nearbyWifiAllowed;
        }

        public boolean isAudioAllowed() {
            return this.audioAllowed;
        }

        public boolean isAndroidIdAllowed() {
            return this.androidIdAllowed;
        }

        public boolean isMacAllowed() {
            return this.macAllowed;
        }

        public boolean isNetworkStateAllowed() {
            return this.networkStateAllowed;
        }

        public boolean isOaidAllowed() {
            return this.oaidAllowed;
        }

        public boolean isPhoneStateAllowed() {
            return this.phoneStateAllowed;
        }

        public boolean isStorageAllowed() {
            return this.storageAllowed;
        }

        public String getAndroidId() {
            return this.androidId;
        }

        public String getImei() {
            return this.imei;
        }

        public String[] getImeis() {
            return this.imeis;
        }

        public List<String> getInstalledPackages() {
            return this.installedPackages;
        }

        public Location getLocation() {
            return this.location;
        }

        public String getMacAddress() {
            return this.macAddress;
        }

        public String getOaid() {
            return this.oaid;
        }
    }

}
