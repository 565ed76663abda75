// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.base;

public interface DPSEngineStartListener {
    void onSuccess();
    void onFailure(DPSError error);
}
