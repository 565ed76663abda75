// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.aim;

public enum AIMMsgImageCompressType {
    IMAGE_COMPRESS_TYPE_UNKNOWN(0), IMAGE_COMPRESS_TYPE_COMPRESS(1), IMAGE_COMPRESS_TYPE_ORIGINAL(2);

    public final int value;

    AIMMsgImageCompressType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
