/*
 * Describes a request to forward messages: the source conversation id and list of message ids, a
 * destination given either as one conversation id or as a list of receivers, extension and
 * callback-context maps, and a groupShare flag. The class only carries these values, and the
 * either-or rule between toCid and receivers described on the fields is not checked here.
 */
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSUserId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public final class AIMMsgSendForwardMessage implements Serializable {
    /** 被转发消息的Cid */
    public String cid;

    /** 被转发的消息mid列表 */
    public ArrayList<String> mids;

    /** 发送给某个会话, 和 receivers 二选一 */
    public String toCid;

    /** 发送给某几个人，和 toCid 二选一 */
    public ArrayList<DPSUserId> receivers;

    /** 扩展字段 */
    public HashMap<String, String> extension;

    /** 回调上下文 */
    public HashMap<String, String> callbackCtx;

    /** 是否是团队分享转发 */
    public boolean groupShare;

    /**
     * Fixed serial version; changing it stops previously serialized requests from deserializing.
     */
    private static final long serialVersionUID = -2671971680299664648L;

    /**
     * Sets groupShare to false, while the lists and maps stay null, so readers of an instance
     * built this way must allow for null mids and receivers.
     */
    public AIMMsgSendForwardMessage() {
        this.groupShare = false;
    }

    /**
     * Stores references to the given lists and maps, so adding a mid to the caller's list after
     * construction also changes this request.
     */
    public AIMMsgSendForwardMessage(String cid, ArrayList<String> mids, String toCid, ArrayList<DPSUserId> receivers, HashMap<String, String> extension, HashMap<String, String> callbackCtx, boolean groupShare) {
        this.cid = cid;
        this.mids = mids;
        this.toCid = toCid;
        this.receivers = receivers;
        this.extension = extension;
        this.callbackCtx = callbackCtx;
        this.groupShare = groupShare;
    }

    public String getCid() {
        return this.cid;
    }

    public ArrayList<String> getMids() {
        return this.mids;
    }

    public String getToCid() {
        return this.toCid;
    }

    public ArrayList<DPSUserId> getReceivers() {
        return this.receivers;
    }

    public HashMap<String, String> getExtension() {
        return this.extension;
    }

    public HashMap<String, String> getCallbackCtx() {
        return this.callbackCtx;
    }

    public boolean getGroupShare() {
        return this.groupShare;
    }

    @Override
    public String toString() {
        // Lists and maps print through their own toString, for example mids=[m1, m2].
        return "AIMMsgSendForwardMessage{" + "cid=" + this.cid + "," + "mids=" + this.mids + "," + "toCid=" + this.toCid + "," + "receivers=" + this.receivers + "," + "extension=" + this.extension + "," + "callbackCtx=" + this.callbackCtx + "," + "groupShare=" + this.groupShare + "}";
    }
}
