/*
 * Carries a group's announcement text, the uid of whoever last set it and the modification time as
 * one serializable value; the fields are public and mutable, the getters only read them, and
 * toString prints all three.
 */
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSUserId;

import java.io.Serializable;

public final class AIMGroupAnnouncement implements Serializable {
    // fields
    // group announcement
    public String announcement;
    // uid of operator who sets announcement recently
    public DPSUserId operatorUid;
    // time of modifying announcement
    public long modifyTime;

    public AIMGroupAnnouncement () {
        // Only modifyTime is set here, so announcement and operatorUid start as null until
        // assigned.
        modifyTime = 0;
    }

    public AIMGroupAnnouncement (
            String announcement,
            DPSUserId operatorUid,
            long modifyTime) {
        this.announcement = announcement;
        this.operatorUid = operatorUid;
        this.modifyTime = modifyTime;
    }

    public String getAnnouncement() {
        return this.announcement;
    }

    public DPSUserId getOperatorUid() {
        return this.operatorUid;
    }

    public long getModifyTime() {
        return this.modifyTime;
    }

    @Override
    public String toString() {
        // For text "hi", a null operator and time 5 the result is
        // AIMGroupAnnouncement{announcement=hi,operatorUid=null,modifyTime=5}.
        StringBuilder sb = new StringBuilder();
        sb.append("AIMGroupAnnouncement");
        sb.append("{");
        sb.append("announcement=");
        sb.append(this.announcement);
        sb.append(",");
        sb.append("operatorUid=");
        sb.append(this.operatorUid);
        sb.append(",");
        sb.append("modifyTime=");
        sb.append(this.modifyTime);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Changing this value stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 1291001752736089315L;

}
