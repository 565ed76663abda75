// Stand-in for the IM (DingPaaS AIM) SDK: a message.
package com.alibaba.dingpaas.aim;

public class AIMMessage implements java.io.Serializable {
    public String cid;
    public String mid;
    public String localid;
    public com.alibaba.dingpaas.base.DPSUserId sender;
    public long createdAt;
    public int unreadCount;
    public int totalCount;
    public boolean isRead;
    public boolean isRecall;
    public boolean isLocal;
    public boolean isDelete;
    public AIMMsgSendStatus status = AIMMsgSendStatus.SEND_STATUS_UNKNOWN;
    public AIMMsgContent content = new AIMMsgContent();
    public java.util.ArrayList<com.alibaba.dingpaas.base.DPSUserId> receivers = new java.util.ArrayList<>();
    public java.util.HashMap<String, String> extension = new java.util.HashMap<>();
    public java.util.HashMap<String, String> localExtension = new java.util.HashMap<>();
    public java.util.HashMap<String, String> userExtension = new java.util.HashMap<>();
    public long logicClock;

    @Override
    public String toString() {
        return "AIMMessage{cid=" + cid + ",mid=" + mid + ",status=" + status + "}";
    }
}
