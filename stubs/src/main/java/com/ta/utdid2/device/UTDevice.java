// Stand-in for the UT device-id SDK (older package): same id as com.ut.device.UTDevice.
package com.ta.utdid2.device;

import android.content.Context;

public class UTDevice {
    public static String getUtdid(Context context) {
        return com.ut.device.UTDevice.getUtdid(context);
    }
}
