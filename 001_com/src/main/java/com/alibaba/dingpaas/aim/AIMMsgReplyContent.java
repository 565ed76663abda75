/*
 * Pairs a referenced message with the inner reply content as one serializable value, and toString
 * prints the reference first.
 */
package com.alibaba.dingpaas.aim;

import java.io.Serializable;

public final class AIMMsgReplyContent implements Serializable {
    public static final long serialVersionUID = 3052653664656328714L;
    public AIMMsgInnerReplyContent replyContent;
    /**
     * Starts null, and the two-argument constructor overwrites it even when passed null, as it
     * does replyContent.
     */
    public AIMMsgReference referenceMsg = null;

    public AIMMsgReplyContent(AIMMsgReference referenceMsg, AIMMsgInnerReplyContent replyContent) {
        this.referenceMsg = referenceMsg;
        this.replyContent = replyContent;
    }

    public AIMMsgReplyContent() {
    }

    public AIMMsgReference getReferenceMsg() {
        return this.referenceMsg;
    }

    public AIMMsgInnerReplyContent getReplyContent() {
        return this.replyContent;
    }

    public String toString() {
        return "AIMMsgReplyContent{referenceMsg=" + this.referenceMsg + ",replyContent=" + this.replyContent + "}";
    }
}
