// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSError;
import java.util.ArrayList;

public interface AIMMsgListPreviousMsgsListener {
    void onSuccess(ArrayList<AIMMessage> list, boolean hasMore);
    void onFailure(ArrayList<ArrayList<AIMMessage>> partial, DPSError error);
}
