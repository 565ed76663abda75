// Stand-in for the IM (DingPaaS AIM) SDK: audio content.
package com.alibaba.dingpaas.aim;

public class AIMMsgAudioContent implements java.io.Serializable {
    public String localPath;
    public String uploadPath;
    public String mimeType;
    public String url;
    public String mediaId;
    public byte[] binaryData;
    public AIMMsgAudioType audioType = AIMMsgAudioType.AUDIO_TYPE_UNKNOWN;
    public long duration;
}
