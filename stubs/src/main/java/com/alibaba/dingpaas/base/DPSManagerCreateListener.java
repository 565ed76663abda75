// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.base;

public interface DPSManagerCreateListener {
    void onSuccess(DPSManager manager);
    void onFailure(DPSError error);
}
