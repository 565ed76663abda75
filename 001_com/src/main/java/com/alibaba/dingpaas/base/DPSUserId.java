/*
 * Identifies a user by a uid string together with the domain it belongs to, as a serializable
 * value object whose constructor stores both strings unchanged, nulls included.
 */
package com.alibaba.dingpaas.base;

import java.io.Serializable;

/**
 * 用户Uid
 */
public final class DPSUserId implements Serializable {
    public static final long serialVersionUID = -7284978217354499482L;

    public String uid;

    public String domain;

    public DPSUserId(
            String uid,
            String domain) {
        this.uid = uid;
        this.domain = domain;
    }

    public DPSUserId() {
    }

    public String getDomain()
    {
        return domain;
    }

    public String getUid()
    {
        return uid;
    }

    @Override
    public String toString()
    {
        // Prints both parts, so two ids with the same uid in different domains stay
        // distinguishable in logs.
        return "DPSUserId{" +
                "uid=" + uid +
                ",domain=" + domain +
                "}";
    }
}
