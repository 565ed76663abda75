// Stand-in for the UBiX ("UMN") ad SDK: price of a served ad (the placeholder is not priced).
package com.zaltelio.core.bean;

public class UMNEcpmInfo {
    public String getEcpm() { return null; }
}
