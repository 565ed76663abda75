// Stand-in for the IM (DingPaaS AIM) SDK: message content. As in the SDK, whose records cross from native code
// whole, the text slot is never null (empty text for other content types).
package com.alibaba.dingpaas.aim;

public class AIMMsgContent implements java.io.Serializable {
    public AIMMsgContentType contentType = AIMMsgContentType.CONTENT_TYPE_UNKNOWN;
    public AIMMsgTextContent textContent = new AIMMsgTextContent();
    public AIMMsgImageContent imageContent;
    public AIMMsgAudioContent audioContent;
    public AIMMsgVideoContent videoContent;
    public AIMMsgCustomContent customContent;
}
