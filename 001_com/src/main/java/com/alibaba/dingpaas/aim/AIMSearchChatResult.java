/*
 * Pairs a message found by a chat search with the highlight ranges matched in it.
 */
package com.alibaba.dingpaas.aim;

import java.io.Serializable;
import java.util.ArrayList;

public final class AIMSearchChatResult implements Serializable {
    public static final long serialVersionUID = 6581211062623079970L;
    public AIMMessage message;
    public ArrayList<AIMSearchHighlightRange> ranges;

    /**
     * Both references are stored as passed, so the ranges list is shared with the caller and may
     * be null. toString then prints that list as null.
     */
    public AIMSearchChatResult(AIMMessage message, ArrayList<AIMSearchHighlightRange> ranges) {
        this.message = message;
        this.ranges = ranges;
    }

    public AIMSearchChatResult() {
    }

    public AIMMessage getMessage() {
        return this.message;
    }

    public ArrayList<AIMSearchHighlightRange> getRanges() {
        return this.ranges;
    }

    public String toString() {
        return "AIMSearchChatResult{message=" + this.message + ",ranges=" + this.ranges + "}";
    }
}
