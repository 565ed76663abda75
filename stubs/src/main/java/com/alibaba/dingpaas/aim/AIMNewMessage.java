// Stand-in for the IM (DingPaaS AIM) SDK: a message that arrived or was sent.
package com.alibaba.dingpaas.aim;

public class AIMNewMessage implements java.io.Serializable {
    public AIMMessage msg;
    public AIMMsgSourceType type = AIMMsgSourceType.SOURCE_TYPE_UNKNOWN;

    public AIMNewMessage() {
    }

    public AIMNewMessage(AIMMessage msg, AIMMsgSourceType type) {
        this.msg = msg;
        if (type != null) this.type = type;
    }
}
