// Stand-in for the IM (DingPaaS AIM) SDK: parameters to create a one-to-one conversation.
package com.alibaba.dingpaas.aim;

public class AIMConvCreateSingleConvParam implements java.io.Serializable {
    public java.util.ArrayList<com.alibaba.dingpaas.base.DPSUserId> uids = new java.util.ArrayList<>();
    public String bizType;
    public java.util.HashMap<String, String> ext = new java.util.HashMap<>();
    public java.util.HashMap<String, String> ctx;
}
