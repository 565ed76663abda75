// Stand-in for the IM (DingPaaS AIM) SDK: media upload progress.
package com.alibaba.dingpaas.aim;

public class AIMMsgSendMediaProgress implements java.io.Serializable {
    public String cid;
    public String localid;
    public double progress;
}
