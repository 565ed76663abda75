/*
 * Records one member of a group's silenced whitelist by uid together with an operateTime, as a
 * serializable value with public mutable fields and read-only getters.
 */
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSUserId;

import java.io.Serializable;

public final class AIMGroupSilencedWhiteListMemberInfo implements Serializable {
    // fields
    // uid of group member
    public DPSUserId uid;
    public long operateTime;

    public AIMGroupSilencedWhiteListMemberInfo () {
        // Only operateTime is initialised here, so uid stays null until assigned.
        operateTime = 0;
    }

    public AIMGroupSilencedWhiteListMemberInfo (
            DPSUserId uid,
            long operateTime) {
        this.uid = uid;
        this.operateTime = operateTime;
    }

    public DPSUserId getUid() {
        return this.uid;
    }

    public long getOperateTime() {
        return this.operateTime;
    }

    @Override
    public String toString() {
        // A default instance renders as
        // AIMGroupSilencedWhiteListMemberInfo{uid=null,operateTime=0}, since a null uid is
        // appended as null.
        StringBuilder sb = new StringBuilder();
        sb.append("AIMGroupSilencedWhiteListMemberInfo");
        sb.append("{");
        sb.append("uid=");
        sb.append(this.uid);
        sb.append(",");
        sb.append("operateTime=");
        sb.append(this.operateTime);
        sb.append("}");
        return sb.toString();
    }

    private static final long serialVersionUID = -8599962709280785642L;

}
