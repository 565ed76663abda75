// Stand-in for the Mega ability SDK's Orange listener ability ("OrangeListener" in the ability map; kept beside the
// repo's own ability pieces, through OrangeListenerAbilityWrapper), over the Orange stand-in: setListener
// {namespace or namespaces} hears each update of those groups with their configs until unsetListener.
package com.alibaba.ability.impl.orange;

import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.Result;
import com.taobao.android.abilityidl.ability.AbsOrangeListenerAbility;
import com.taobao.android.abilityidl.ability.IOrangeListenerListener;
import com.taobao.android.abilityidl.ability.OrangeListenerUpdateInfo;
import com.taobao.android.abilityidl.ability.OrangeParams;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One listener per namespace per instance; calling setListener again for a namespace replaces the
 * listener this instance had there.
 */
public class OrangeListenerAbility extends AbsOrangeListenerAbility {
    /**
     * Keeps each registered listener object so the same object can be passed when unregistering.
     */
    private final Map<String, OConfigListener> listeners = new ConcurrentHashMap<>();

    @Override
    public void setListener(IAbilityContext context, OrangeParams params, IOrangeListenerListener listener) {
        // An empty name list is reported through the listener's onError, since this method returns
        // nothing.
        String[] names = names(params);
        if (names.length == 0) {
            listener.onError(ErrorResult.StandardError.paramsInvalid("namespace is required"));
            return;
        }
        for (String name : names) {
            // Each namespace gets its own listener object. On update it reads the group's configs
            // afresh rather than using args, and reports the group name it was called with.
            OConfigListener heard = (group, args) -> {
                OrangeListenerUpdateInfo info = new OrangeListenerUpdateInfo();
                info.namespace = group;
                info.configs = OrangeConfig.getInstance().getConfigs(group);
                listener.onUpdate(info);
            };
            // put returns the previous listener for this namespace, which is unregistered before
            // the new one is registered, so the namespace ends with only the new listener from
            // this instance.
            OConfigListener old = listeners.put(name, heard);
            if (old != null) {
                OrangeConfig.getInstance().unregisterListener(new String[]{name}, old);
            }
            // Registered one namespace at a time so unsetListener can drop namespaces one by one.
            OrangeConfig.getInstance().registerListener(new String[]{name}, heard, false);
        }
    }

    @Override
    public Result<Object, ErrorResult> unsetListener(IAbilityContext context, OrangeParams params) {
        // Namespaces never set are skipped, and the call answers an empty success Result even when
        // no names are given.
        for (String name : names(params)) {
            OConfigListener old = listeners.remove(name);
            if (old != null) {
                OrangeConfig.getInstance().unregisterListener(new String[]{name}, old);
            }
        }
        return new Result<>(null, null);
    }

    @Override
    public void onDestroy() {
        // Unregisters each remaining listener under its own namespace, then clears the map so a
        // second onDestroy has nothing to do.
        for (Map.Entry<String, OConfigListener> e : listeners.entrySet()) {
            OrangeConfig.getInstance().unregisterListener(new String[]{e.getKey()}, e.getValue());
        }
        listeners.clear();
    }

    private static String[] names(OrangeParams params) {
        // A non-null namespaces is used as it is, even when empty. Otherwise namespace a gives
        // [a], and a null or empty namespace gives [].
        if (params.namespaces != null) {
            return params.namespaces.toArray(new String[0]);
        }
        return params.namespace == null || params.namespace.isEmpty() ? new String[0] : new String[]{params.namespace};
    }
}
