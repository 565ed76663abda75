// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.aim;

public enum AIMMsgAudioType {
    AUDIO_TYPE_UNKNOWN(0), AUDIO_TYPE_OPUS(1), AUDIO_TYPE_OGG(2), AUDIO_TYPE_AMR(3);

    public final int value;

    AIMMsgAudioType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
