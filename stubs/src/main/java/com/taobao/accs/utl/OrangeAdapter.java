// Stand-in for the maker's ACCS push-channel SDK: its remote switch for re-binding by reg id,
// read from the Orange group "accs" (key "reg_id_switch"; off when absent).
package com.taobao.accs.utl;

import android.content.Context;

import com.taobao.orange.OrangeConfig;

public class OrangeAdapter {
    public static boolean isRegIdSwitchEnableAndValid(Context context) {
        return "true".equals(OrangeConfig.getInstance().getConfig("accs", "reg_id_switch", "false"));
    }
}
