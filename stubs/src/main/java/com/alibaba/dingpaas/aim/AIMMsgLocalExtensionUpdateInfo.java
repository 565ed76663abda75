// Stand-in for the IM (DingPaaS AIM) SDK: a local-extension update of one message.
package com.alibaba.dingpaas.aim;

public class AIMMsgLocalExtensionUpdateInfo implements java.io.Serializable {
    public String cid;
    public String localid;
    public java.util.HashMap<String, String> extension;

    public AIMMsgLocalExtensionUpdateInfo() {
    }

    public AIMMsgLocalExtensionUpdateInfo(String cid, String localid, java.util.HashMap<String, String> extension) {
        this.cid = cid;
        this.localid = localid;
        this.extension = extension;
    }
}
