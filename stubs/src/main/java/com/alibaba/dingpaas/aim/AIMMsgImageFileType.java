// Stand-in for the IM (DingPaaS AIM) SDK: enum.
package com.alibaba.dingpaas.aim;

public enum AIMMsgImageFileType {
    IMAGE_FILE_TYPE_UNKNOWN(0), IMAGE_FILE_TYPE_WEBP(1), IMAGE_FILE_TYPE_PNG(2), IMAGE_FILE_TYPE_JPG(3), IMAGE_FILE_TYPE_GIF(4);

    public final int value;

    AIMMsgImageFileType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
