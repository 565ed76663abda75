/*
 * Holds one forwarded message inside a combined forward: its sender, conversation id, message id,
 * send time, combined content and extension map. The fields are public and are also exposed
 * through getters, and the class is Serializable so instances can be written with Java
 * serialization.
 */
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSUserId;

import java.io.Serializable;
import java.util.HashMap;

/** Forward message */
public final class AIMMsgCombineForward implements Serializable {
    /** Message sender */
    public DPSUserId sender;

    /** Sender's cid */
    public String cid;

    /** MessageId to be forwards */
    public String mid;

    /** Send time */
    public long createdAt;

    /** combine msg content */
    public AIMMsgInnerCombineContent combineContent;

    /** Extension field */
    public HashMap<String, String> extension;

    /**
     * Fixed serial version; changing it makes previously serialized instances fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -8287429830716310790L;

    /**
     * Leaves the reference fields null and createdAt at 0, so callers that use this constructor
     * fill the public fields afterwards.
     */
    public AIMMsgCombineForward() {
        this.createdAt = 0;
    }

    /**
     * Stores each argument as given; the extension map is not copied, so later changes to the
     * caller's map show up in this object.
     */
    public AIMMsgCombineForward(DPSUserId sender, String cid, String mid, long createdAt, AIMMsgInnerCombineContent combineContent, HashMap<String, String> extension) {
        this.sender = sender;
        this.cid = cid;
        this.mid = mid;
        this.createdAt = createdAt;
        this.combineContent = combineContent;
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

    public AIMMsgInnerCombineContent getCombineContent() {
        return this.combineContent;
    }

    public HashMap<String, String> getExtension() {
        return this.extension;
    }

    @Override
    public String toString() {
        // Joins every field with its name; nested objects print through their own toString, and
        // null fields print as null.
        return "AIMMsgCombineForward{" + "sender=" + this.sender + "," + "cid=" + this.cid + "," + "mid=" + this.mid + "," + "createdAt=" + this.createdAt + "," + "combineContent=" + this.combineContent + "," + "extension=" + this.extension + "}";
    }
}
