// Stand-in for the speech (NUI) SDK: one recognition result (inner result JSON and full response JSON).
package com.alibaba.idst.nui;

public class AsrResult {
    public String asrResult;
    public String allResponse;
    public boolean finish;
    public int resultCode;

    public AsrResult(String asrResult, String allResponse, boolean finish, int resultCode) {
        this.asrResult = asrResult;
        this.allResponse = allResponse;
        this.finish = finish;
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "AsrResult{" + asrResult + "}";
    }
}
