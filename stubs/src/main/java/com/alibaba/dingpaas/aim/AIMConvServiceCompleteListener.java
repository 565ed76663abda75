// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSError;

public interface AIMConvServiceCompleteListener {
    void onSuccess();
    void onFailure(DPSError error);
}
