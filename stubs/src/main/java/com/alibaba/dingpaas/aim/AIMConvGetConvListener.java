// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSError;
import java.util.ArrayList;

public interface AIMConvGetConvListener {
    void onSuccess(ArrayList<AIMConversation> list);
    void onFailure(DPSError error);
}
