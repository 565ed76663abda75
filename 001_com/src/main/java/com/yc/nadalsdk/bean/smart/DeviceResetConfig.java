/*
 * Gson-mapped device power command, carried as one int under the key config. The values 1 to 5 are
 * factory reset, power off, restart, or factory reset combined with power off or with restart.
 */
package com.yc.nadalsdk.bean.smart;

import com.google.gson.annotations.SerializedName;

public class DeviceResetConfig {
    //恢复出厂
    public static final int FACTORY_RESET = 1;
    //关机
    public static final int POWER_OFF = 2;
    //恢复出厂并关机
    public static final int FACTORY_RESET_AND_POWER_OFF = 3;
    //重启
    public static final int RESTART = 4;
    //恢复出厂并重启
    public static final int FACTORY_RESET_AND_RESTART = 5;

    /**
     * 1：恢复出厂；2：关机；      3：恢复出厂并关机；
     * 4：重启；  5：恢复出厂并重启
     * */
    @SerializedName("config")
    private int config;

    public DeviceResetConfig(int config) {
        this.config = config;
    }

    /**
     * Without an argument, config stays 0, which matches none of the constants above.
     */
    public DeviceResetConfig() {
    }

    public int getConfig() {
        return config;
    }

    public void setConfig(int config) {
        this.config = config;
    }
}
