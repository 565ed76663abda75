/*
 * Collects device, app and network facts for one shared DeviceInfo, reached through a lazily built
 * holder singleton. Device and app facts are cached in two concurrent maps that fill on first use
 * and refill only after clearCache. Device type, network type and operator are each worked out
 * once and kept in a field. Network lookups first consult CustomControllerConfig's snapshot and
 * the app's granted permissions, and yield "" when either says no.
 */
package com.zj.zjsdkplug.internal.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zj.zjsdk.ZjSdk;
import com.zj.zjsdkplug.internal.identity.provider.DeviceIdentity;
import com.zj.zjsdkplug.internal.plugin.ActivityTracker;
import com.zj.zjsdkplug.internal.util.Logger;
import com.zj.zjsdkplug.internal.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfo {
    public static final String TAG = "DIH";
    public final ConcurrentHashMap<String, Object> appInfoCache = new ConcurrentHashMap<String, Object>();
    public final ConcurrentHashMap<String, Object> deviceInfoCache = new ConcurrentHashMap<String, Object>();
    public String networkOperator = null;
    public String networkType = null;
    public String deviceType = null;

    public static DeviceInfo getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Fills the map only while it is empty. ConcurrentHashMap rejects null values, so a getter
     * returning null throws out of the block. The entries stored before it stay, and because the
     * map is no longer empty, nothing refills it until clearCache.
     */
    public Map<String, Object> getDeviceInfo() {
        if (this.deviceInfoCache.isEmpty()) {
            try {
                this.deviceInfoCache.put("oaid", StringUtil.normalize(DeviceIdentity.getInstance().getOaid()));
                this.deviceInfoCache.put("imei", StringUtil.normalize(ImeiProvider.getImei()));
                this.deviceInfoCache.put("uuid", DeviceIdentity.getInstance().getUuid());
                this.deviceInfoCache.put("brand", BuildInfo.getBrand());
                this.deviceInfoCache.put("model", BuildInfo.getModel());
                this.deviceInfoCache.put("osv", BuildInfo.getOsVersion());
                this.deviceInfoCache.put("osc", BuildInfo.getSdkInt());
                this.deviceInfoCache.put("vc", AppInfo.getVersionCode());
                this.deviceInfoCache.put("vn", AppInfo.getVersionName());
                this.deviceInfoCache.put("pn", AppInfo.getPackageName());
            } catch (Throwable t) {
                Logger.log("DIH", t);
            }
        }
        return this.deviceInfoCache;
    }

    /**
     * A non-empty OAID is returned directly. The IMEI step reads only deviceInfoCache, so it is
     * skipped unless getDeviceInfo has already filled the map. A cached IMEI that fails
     * StringUtil.isValid falls through to the Android ID.
     */
    public String getDeviceId() {
        // Falls back from OAID to the cached IMEI, then the Android ID, then the UUID
        String deviceId = DeviceIdentity.getInstance().getOaid();
        if (TextUtils.isEmpty(deviceId)) {
            Object value = this.deviceInfoCache.get("imei");
            if (value instanceof String) {
                deviceId = ((String) value);
                if (StringUtil.isValid(deviceId)) {
                    return deviceId;
                }
            }
            deviceId = ImeiProvider.getAndroidId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceIdentity.getInstance().getUuid();
            }
        }
        return deviceId;
    }

    public String getDeviceType() {
        if (this.deviceType == null) {
            // A device type saved earlier under key 4001 in LocalCache wins over measuring the
            // screen again.
            LocalCache.Entry segment = LocalCache.Holder.getInstance().get(4001);
            if (segment != null && StringUtil.isValid(((String) segment.value))) {
                this.deviceType = ((String) segment.value);
            } else {
                // Defaults to "phone". If there is no context or the screen read fails, "phone" is
                // still stored in LocalCache below.
                this.deviceType = "phone";
                Context context = ActivityTracker.getInstance().getContext();
                if (context != null) {
                    try {
                        // Large and xlarge screen sizes count as tablets
                        int i = context.getResources().getConfiguration().screenLayout & 15;
                        if (i >= 3) {
                            this.deviceType = "pad";
                        }
                    } catch (Throwable t2) {
                        Logger.error(t2);
                    }
                }
                LocalCache.Entry newSegment = new LocalCache.Entry();
                newSegment.key = 4001;
                newSegment.value = this.deviceType;
                // The entry is written with time 0.
                newSegment.time = 0L;
                LocalCache.Holder.getInstance().put(newSegment);
            }
        }
        return this.deviceType;
    }

    @SuppressLint(value={"NewApi"})
    public String getNetworkType() {
        // Setting "" before the lookup means a refused permission or a thrown error is cached too.
        // A later network change is not picked up while the field is set.
        if (this.networkType == null) {
            this.networkType = "";
            Context context = ActivityTracker.getInstance().getContext();
            // Needs a context, the controller's network-state switch, and a granted
            // ACCESS_NETWORK_STATE permission (checkPermission returns 0 for granted).
            if (context != null && CustomControllerConfig.getInstance().getControllerState().isNetworkStateAllowed() && context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) == 0) {
                try {
                    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
                    // From API 23 the active network's transports decide the type: 1 is Wi-Fi, 0
                    // is cellular and 3 is ethernet. A cellular network is narrowed to a
                    // generation when legacy NetworkInfo is available, and is "cellular"
                    // otherwise.
                    if (BuildInfo.getSdkInt() >= 23) {
                        Network network = connectivity.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
                            if (capabilities != null) {
                                if (capabilities.hasTransport(1)) {
                                    this.networkType = "wifi";
                                } else if (capabilities.hasTransport(0)) {
                                    NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                                    this.networkType = activeNetwork != null ? this.getNetworkGeneration(activeNetwork.getSubtype()) : "cellular";
                                } else if (capabilities.hasTransport(3)) {
                                    this.networkType = "ethernet";
                                }
                            }
                        }
                    } else {
                        // Below API 23 only the legacy type is checked: 1 is Wi-Fi and 0 is
                        // mobile. Other types leave "".
                        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                        if (activeNetwork != null) {
                            if (activeNetwork.getType() == 1) {
                                this.networkType = "wifi";
                            } else if (activeNetwork.getType() == 0) {
                                this.networkType = this.getNetworkGeneration(activeNetwork.getSubtype());
                            }
                        }
                    }
                } catch (Throwable t3) {
                    Logger.error(t3);
                }
            }
        }
        return this.networkType;
    }

    public String getNetworkOperator() {
        if (this.networkOperator == null) {
            this.networkOperator = "";
            Context context = ActivityTracker.getInstance().getContext();
            // From API 29 the ACCESS_NETWORK_STATE check is skipped, and only the controller
            // switch and context are needed.
            if (context != null && CustomControllerConfig.getInstance().getControllerState().isNetworkStateAllowed() && (BuildInfo.getSdkInt() >= 29 || context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) == 0)) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                    // TelephonyManager.getNetworkOperator gives the registered network's MCC+MNC
                    // digits, which are cached as they come.
                    this.networkOperator = telephonyManager.getNetworkOperator();
                } catch (Throwable t) {
                    Logger.error(t);
                }
            }
        }
        return this.networkOperator;
    }

    /**
     * Builds a fresh HashMap on each call, so callers can change the result without touching
     * either cache. Device-info entries are added last and replace app entries that share a key.
     */
    public Map<String, Object> getAppInfo() {
        if (this.appInfoCache.isEmpty()) {
            try {
                this.appInfoCache.put("app_pkg_name", AppInfo.getPackageName());
                this.appInfoCache.put("app_name", AppInfo.getAppName());
                this.appInfoCache.put("app_ver", AppInfo.getVersionName());
                this.appInfoCache.put("sdk_ver", ZjSdk.getSdkVersion(null));
                this.appInfoCache.put("plug_ver", ActivityTracker.PLUG_VERSION);
                this.appInfoCache.put("android_id", StringUtil.normalize(ImeiProvider.getAndroidId()));
            } catch (Throwable t) {
                Logger.log("DIH", t);
            }
        }
        HashMap<String, Object> result = new HashMap<String, Object>(this.appInfoCache);
        result.remove("vc");
        result.putAll(this.getDeviceInfo());
        return result;
    }

    /**
     * Only the two maps are reset. Device type, network type and operator stay memoised.
     */
    public void clearCache() {
        this.appInfoCache.clear();
        this.deviceInfoCache.clear();
    }

    /**
     * Maps TelephonyManager network subtype codes to a generation label. For example, 13 gives
     * "4g" and 20 gives "5g", while an unlisted code such as 18 comes back as the digits "18".
     */
    public final String getNetworkGeneration(int subtype) {
        switch (subtype) {
            case 1: 
            case 2: 
            case 4: 
            case 7: 
            case 11: {
                return "2g";
            }
            case 3: 
            case 5: 
            case 6: 
            case 8: 
            case 9: 
            case 10: 
            case 12: 
            case 14: 
            case 15: {
                return "3g";
            }
            case 13: {
                return "4g";
            }
            case 20: {
                return "5g";
            }
        }
        return String.valueOf(subtype);
    }

    /**
     * INSTANCE is built during class initialisation, which the JVM runs once, so concurrent first
     * callers share one object.
     */
    public static class SingletonHolder {
        public static final DeviceInfo INSTANCE = new DeviceInfo();

        public static DeviceInfo getInstance() {
            return INSTANCE;
        }
    }

}
