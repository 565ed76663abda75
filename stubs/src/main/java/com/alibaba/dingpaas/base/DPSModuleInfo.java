// Stand-in for the IM (DingPaaS AIM) SDK: a module's registration info.
package com.alibaba.dingpaas.base;

public class DPSModuleInfo implements java.io.Serializable {
    public String name;

    public DPSModuleInfo(String name) {
        this.name = name;
    }
}
