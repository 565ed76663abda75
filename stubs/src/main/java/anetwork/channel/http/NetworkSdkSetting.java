// Stand-in for the network SDK's setup: keeps the context it is started with (the stand-ins do
// no networking of their own).
package anetwork.channel.http;

import android.content.Context;

public final class NetworkSdkSetting {
    private static volatile Context context;

    private NetworkSdkSetting() {
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
