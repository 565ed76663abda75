// Stand-in for the IM (DingPaaS AIM) SDK: a user id (uid within an app domain).
package com.alibaba.dingpaas.base;

public class DPSUserId implements java.io.Serializable {
    public String uid;
    public String domain;

    public DPSUserId() {
    }

    public DPSUserId(String uid, String domain) {
        this.uid = uid;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "DPSUserId{uid=" + uid + ",domain=" + domain + "}";
    }
}
