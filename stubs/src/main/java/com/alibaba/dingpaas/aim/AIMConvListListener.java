// Stand-in for the IM (DingPaaS AIM) SDK: listener.
package com.alibaba.dingpaas.aim;

import java.util.ArrayList;

public interface AIMConvListListener {
    void onAddedConversations(ArrayList<AIMConversation> list);
    void onRemovedConversations(ArrayList<String> cids);
    void onRefreshedConversations(ArrayList<AIMConversation> list);
}
