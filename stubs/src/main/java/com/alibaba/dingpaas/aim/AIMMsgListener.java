// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.aim;

import java.util.ArrayList;

public interface AIMMsgListener {
    void onAddedMessages(ArrayList<AIMNewMessage> list);
    void onRemovedMessages(ArrayList<AIMMessage> list);
    void onStoredMessages(ArrayList<AIMMessage> list);
}
