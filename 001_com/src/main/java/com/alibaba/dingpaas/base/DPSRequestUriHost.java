/*
 * Describes one request endpoint: whether it is the main or backup address, its transport kind,
 * and its host and domain strings. It is a serializable value object with public fields, getters
 * that return them and a toString that lists all four.
 */
package com.alibaba.dingpaas.base;

import java.io.Serializable;

/**
* 请求地址
*/
public final class DPSRequestUriHost implements Serializable {
    public static final long serialVersionUID = -1405508321877208981L;

    /**
     * Defaults to the backup address, not the main one. The four-argument constructor keeps this
     * default when it is given a null scene.
     */
    public DPSRequestScene scene = DPSRequestScene.SCENE_BACKUP_ADDRESS;

    /**
     * Defaults to UDP, and the constructor likewise leaves it as UDP when it receives a null type.
     */
    public DPSRequestUriType type = DPSRequestUriType.REQUEST_URI_UDP;

    public String host;

    public String domain;

    public DPSRequestUriHost(
            DPSRequestScene scene,
            DPSRequestUriType type,
            String host,
            String domain) {
        if (scene != null) {
            this.scene = scene;
        }
        if (type != null) {
            this.type = type;
        }
        // Host and domain are stored as given, with no check, so either may be null.
        this.host = host;
        this.domain = domain;
    }

    public DPSRequestUriHost() {
    }

    public String getDomain() {
        return domain;
    }

    public String getHost() {
        return host;
    }

    public DPSRequestScene getScene() {
        return scene;
    }

    public DPSRequestUriType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DPSRequestUriHost{" +
                "scene=" + scene +
                ",type=" + type +
                ",host=" + host +
                ",domain=" + domain +
                "}";
    }
}
