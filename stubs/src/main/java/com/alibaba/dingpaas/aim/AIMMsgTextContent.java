// Stand-in for the IM (DingPaaS AIM) SDK: text content.
package com.alibaba.dingpaas.aim;

public class AIMMsgTextContent implements java.io.Serializable {
    public String text = "";
}
