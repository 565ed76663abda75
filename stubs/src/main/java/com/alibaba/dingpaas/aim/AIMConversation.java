// Stand-in for the IM (DingPaaS AIM) SDK: a conversation.
package com.alibaba.dingpaas.aim;

public class AIMConversation implements java.io.Serializable {
    public String cid;
    public int type = 1;
    public String bizType;
    public java.util.ArrayList<com.alibaba.dingpaas.base.DPSUserId> userids = new java.util.ArrayList<>();
    public java.util.HashMap<String, String> extension = new java.util.HashMap<>();
    public java.util.HashMap<String, String> localExtension = new java.util.HashMap<>();
    public java.util.HashMap<String, String> userExtension = new java.util.HashMap<>();
    public AIMMessage lastMsg;
    public int redPoint;
    public String draft;
    public long topRank;
    public long modifyTime;
    public long createdAt;
    public int status = 1;
    public String title;
    public String icon;
    public boolean muteNotification;

    @Override
    public String toString() {
        return "AIMConversation{cid=" + cid + ",bizType=" + bizType + "}";
    }
}
