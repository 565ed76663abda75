// Stand-in for the IM (DingPaaS AIM) SDK: a media host setting.
package com.alibaba.dingpaas.base;

public class DPSMediaHost implements java.io.Serializable {
    public DPSMediaHostType type = DPSMediaHostType.MEDIA_HOST_TYPE_AUTH;
    public String host;
}
