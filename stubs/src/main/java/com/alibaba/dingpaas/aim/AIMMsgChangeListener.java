// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.aim;

import java.util.ArrayList;

public interface AIMMsgChangeListener {
    void onMsgUnreadCountChanged(ArrayList<AIMMessage> list);
    void onMsgReadStatusChanged(ArrayList<AIMMessage> list);
    void onMsgExtensionChanged(ArrayList<AIMMessage> list);
    void onMsgLocalExtensionChanged(ArrayList<AIMMessage> list);
    void onMsgUserExtensionChanged(ArrayList<AIMMessage> list);
    void onMsgRecalled(ArrayList<AIMMessage> list);
    void onMsgStatusChanged(ArrayList<AIMMessage> list);
    void onMsgSendMediaProgressChanged(AIMMsgSendMediaProgress progress);
}
