// Stand-in for the IM (DingPaaS AIM) SDK: custom content (app-defined type and payload).
package com.alibaba.dingpaas.aim;

public class AIMMsgCustomContent implements java.io.Serializable {
    public int type;
    public byte[] binaryData;
    public String title;
    public String summary;
    public String degrade;
}
