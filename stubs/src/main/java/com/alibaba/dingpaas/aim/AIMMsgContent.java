// Stand-in for the IM (DingPaaS AIM) SDK: message content.
package com.alibaba.dingpaas.aim;

public class AIMMsgContent implements java.io.Serializable {
    public AIMMsgContentType contentType = AIMMsgContentType.CONTENT_TYPE_UNKNOWN;
    public AIMMsgTextContent textContent;
    public AIMMsgImageContent imageContent;
    public AIMMsgAudioContent audioContent;
    public AIMMsgVideoContent videoContent;
    public AIMMsgCustomContent customContent;
}
