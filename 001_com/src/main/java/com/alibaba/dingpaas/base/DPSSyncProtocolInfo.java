/*
 * Describes a sync channel: its topic, numeric business type, business name and whether the sync
 * protocol is reliable or unreliable. It is a serializable value object with public fields, plain
 * getters and a toString that lists all four.
 */
package com.alibaba.dingpaas.base;

import java.io.Serializable;

/**
* 同步协议相关信息
*/
public final class DPSSyncProtocolInfo implements Serializable {
    public static final long serialVersionUID = -962654071420106831L;

    public String topic;

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    public long bizType = 0L;

    public String bizName;

    /**
     * 同步协议类型
     */
    public DPSSyncProtocolType protocolType = DPSSyncProtocolType.RELIABLE;

    /**
     * Copies topic, bizType and bizName as given. protocolType stays RELIABLE when the argument is
     * null.
     */
    public DPSSyncProtocolInfo(
            String topic,
            long bizType,
            String bizName,
            DPSSyncProtocolType protocolType) {
        this.topic = topic;
        this.bizType = bizType;
        this.bizName = bizName;
        if (protocolType != null) {
            this.protocolType = protocolType;
        }
    }

    public DPSSyncProtocolInfo() {
    }

    public String getBizName() {
        return bizName;
    }

    public long getBizType() {
        return bizType;
    }

    public DPSSyncProtocolType getProtocolType() {
        return protocolType;
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public String toString() {
        return "DPSSyncProtocolInfo{" +
                "topic=" + topic +
                ",bizType=" + bizType +
                ",bizName=" + bizName +
                ",protocolType=" + protocolType +
                "}";
    }
}
