// Stand-in for the Alimama advertising SDK's service registry. Hosts register services by name;
// until then the login service reports no user and the user-track service writes to the log.
package com.taobao.alimama.services;

import android.util.Log;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BaseServices {
    private static final BaseServices INSTANCE = new BaseServices();
    private final Map<String, IBaseService> services = new HashMap<>();

    private BaseServices() {
        services.put(IBaseService.Names.SERVICE_LOGIN.name(), (ILoginInfoService) () -> null);
        services.put(IBaseService.Names.SERVICE_USER_TRACK.name(), (IUserTrackService) (page, eventId, a1, a2, a3, args) ->
                Log.i("UserTrack", page + " " + eventId + " " + a1 + " " + a2 + " " + a3 + " " + Arrays.toString(args)));
    }

    public static BaseServices instance() {
        return INSTANCE;
    }

    public synchronized void registerService(String name, IBaseService service) {
        services.put(name, service);
    }

    public synchronized IBaseService getService(String name) {
        return services.get(name);
    }

    public IUserTrackService getUserTrackService() {
        return (IUserTrackService) getService(IBaseService.Names.SERVICE_USER_TRACK.name());
    }
}
