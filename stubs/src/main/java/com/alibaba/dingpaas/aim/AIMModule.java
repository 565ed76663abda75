// Stand-in for the IM (DingPaaS AIM) SDK: the per-user AIM module with its conversation and message
// services over one in-process store (AIMStore).
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSModuleInfo;
import com.alibaba.dingpaas.base.DPSUserId;

import java.util.HashMap;
import java.util.Map;

public class AIMModule {
    private static final Map<String, AIMModule> modules = new HashMap<>();

    private final AIMStore store;
    private final AIMConvService convService;
    private final AIMMsgService msgService;

    private AIMModule(DPSUserId userId) {
        store = new AIMStore(userId);
        convService = new AIMConvService(store);
        msgService = new AIMMsgService(store);
    }

    public static synchronized AIMModule getModuleInstance(DPSUserId userId) {
        if (userId == null || userId.uid == null) return null;
        AIMModule module = modules.get(userId.uid);
        if (module == null) {
            module = new AIMModule(userId);
            modules.put(userId.uid, module);
        }
        return module;
    }

    public static synchronized void release(DPSUserId userId) {
        if (userId != null) modules.remove(userId.uid);
    }

    public static DPSModuleInfo getModuleInfo() {
        return new DPSModuleInfo("aim");
    }

    public AIMConvService getConvService() {
        return convService;
    }

    public AIMMsgService getMsgService() {
        return msgService;
    }
}
