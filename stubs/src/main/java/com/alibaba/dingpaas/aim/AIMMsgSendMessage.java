// Stand-in for the IM (DingPaaS AIM) SDK: a message to send.
package com.alibaba.dingpaas.aim;

public class AIMMsgSendMessage implements java.io.Serializable {
    public String cid;
    public AIMMsgContent content;
    public java.util.ArrayList<com.alibaba.dingpaas.base.DPSUserId> receivers = new java.util.ArrayList<>();
    public java.util.HashMap<String, String> extension = new java.util.HashMap<>();
    public java.util.HashMap<String, String> localExtension;
    public java.util.HashMap<String, String> callbackCtx;
}
