/*
 * Pairs a media host string with its kind, either CDN or upload authentication, as a serializable
 * value object with public fields.
 */
package com.alibaba.dingpaas.base;

import java.io.Serializable;

/**
* 媒资地址
*/
public final class DPSMediaHost implements Serializable {
    public static final long serialVersionUID = 207302552396141284L;

    /**
     * Defaults to the upload-authentication kind. The two-argument constructor keeps this default
     * when it is given a null type.
     */
    public DPSMediaHostType type = DPSMediaHostType.MEDIA_HOST_TYPE_AUTH;

    public String host;

    public DPSMediaHost(
            DPSMediaHostType type,
            String host) {
        if (type != null) {
            this.type = type;
        }
        this.host = host;
    }

    public DPSMediaHost() {
    }

    public String getHost() {
        return host;
    }

    public DPSMediaHostType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DPSMediaHost{" +
                "type=" + type +
                ",host=" + host +
                "}";
    }
}
