// Stand-in for the IM (DingPaaS AIM) SDK: a message to send again.
package com.alibaba.dingpaas.aim;

public class AIMMsgReSendMessage implements java.io.Serializable {
    public String cid;
    public String localid;
    public java.util.HashMap<String, String> callbackCtx;
}
