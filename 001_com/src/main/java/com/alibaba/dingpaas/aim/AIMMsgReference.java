/*
 * Holds a quoted message: the sender, the conversation and message ids, the send time, the quoted
 * content and an extension map. It is a Serializable value holder whose public fields are also
 * exposed through getters, with no checks and no derived values.
 */
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSUserId;

import java.io.Serializable;
import java.util.HashMap;

/** Quote the message */
public final class AIMMsgReference implements Serializable {
    /** Message sender */
    public DPSUserId sender;

    /** Sender's cid */
    public String cid;

    /** MessageId to be reference */
    public String mid;

    /** Send time */
    public long createdAt;

    /** reference message content */
    public AIMMsgReferenceContent referenceContent;

    /** Extension field */
    public HashMap<String, String> extension;

    /**
     * Fixed serial version; if it changes, instances serialized with the current value can no
     * longer be read.
     */
    private static final long serialVersionUID = 3785406125884320994L;

    /**
     * Sets createdAt to 0 and leaves every object field null, including referenceContent and
     * extension.
     */
    public AIMMsgReference() {
        this.createdAt = 0;
    }

    /**
     * Keeps references to the given objects rather than copies, so changes to the caller's
     * extension map stay visible here.
     */
    public AIMMsgReference(DPSUserId sender, String cid, String mid, long createdAt, AIMMsgReferenceContent referenceContent, HashMap<String, String> extension) {
        this.sender = sender;
        this.cid = cid;
        this.mid = mid;
        this.createdAt = createdAt;
        this.referenceContent = referenceContent;
        this.extension = extension;
    }

    public DPSUserId getSender() {
        return this.sender;
    }

    public String getCid() {
        return this.cid;
    }

    public String getMid() {
        return this.mid;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public AIMMsgReferenceContent getReferenceContent() {
        return this.referenceContent;
    }

    public HashMap<String, String> getExtension() {
        return this.extension;
    }

    @Override
    public String toString() {
        // Joins every field with its name; referenceContent and sender print through their own
        // toString.
        return "AIMMsgReference{" + "sender=" + this.sender + "," + "cid=" + this.cid + "," + "mid=" + this.mid + "," + "createdAt=" + this.createdAt + "," + "referenceContent=" + this.referenceContent + "," + "extension=" + this.extension + "}";
    }
}
