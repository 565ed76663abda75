// Stand-in for the speech (NUI) SDK: keyword-spotting result (never produced here).
package com.alibaba.idst.nui;

public class KwsResult {
    public String kws;
}
