/*
 * Carries a received message together with the source type it arrived through.
 */
package com.alibaba.dingpaas.aim;

import java.io.Serializable;

public final class AIMNewMessage implements Serializable {
    public static final long serialVersionUID = 7761132741373913040L;
    public AIMMessage msg;
    public AIMMsgSourceType type = AIMMsgSourceType.SOURCE_TYPE_UNKNOWN;

    public AIMNewMessage(AIMMessage msg, AIMMsgSourceType type) {
        this.msg = msg;
        // A null source type is skipped, so the field keeps SOURCE_TYPE_UNKNOWN, which the
        // no-argument constructor also leaves in place. msg, by contrast, is stored even when
        // null.
        if (type != null) {
            this.type = type;
        }
    }

    public AIMNewMessage() {
    }

    public AIMMessage getMsg() {
        return this.msg;
    }

    public AIMMsgSourceType getType() {
        return this.type;
    }

    public String toString() {
        return "AIMNewMessage{msg=" + this.msg + ",type=" + this.type + "}";
    }
}
