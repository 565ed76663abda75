// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSError;

public interface AIMMsgReSendMsgListener {
    void onProgress(double progress);
    void onSuccess(AIMMessage message);
    void onFailure(DPSError error);
}
