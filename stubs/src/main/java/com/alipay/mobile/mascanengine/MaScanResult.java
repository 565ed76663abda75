// Stand-in for the scan SDK (bqcscanservice / mascanengine): one recognized code: its kind and its text.
package com.alipay.mobile.mascanengine;

import com.alipay.mobile.bqcscanservice.BQCScanResult;

public class MaScanResult extends BQCScanResult {
    public MaScanType type;
    public String text;

    public MaScanResult() {
    }

    public MaScanResult(MaScanType type, String text) {
        this.type = type;
        this.text = text;
    }
}
