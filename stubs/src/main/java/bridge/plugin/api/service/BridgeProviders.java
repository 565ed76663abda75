// Stand-in for the dynamic JS-bridge plugin framework: the host side. It finds the providers among
// the app's services that declare the action ACTION and asks each, in manifest order, for the
// handler class of a bridge name.
package bridge.plugin.api.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class BridgeProviders {
    public static final String ACTION = "bridge.plugin.api.BRIDGE_PROVIDER";

    public static Class<? extends BridgeHandler> findHandler(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }
        List<ResolveInfo> found = context.getPackageManager()
                .queryIntentServices(new Intent(ACTION).setPackage(context.getPackageName()), 0);
        for (ResolveInfo info : found) {
            if (info.serviceInfo == null) {
                continue;
            }
            try {
                Object provider = Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
                if (provider instanceof BridgeProvider) {
                    Class<? extends BridgeHandler> handler = ((BridgeProvider) provider).getBridgeClass(name);
                    if (handler != null) {
                        return handler;
                    }
                }
            } catch (Exception e) {
                Log.w("BridgeProviders", "provider " + info.serviceInfo.name + " failed", e);
            }
        }
        return null;
    }
}
