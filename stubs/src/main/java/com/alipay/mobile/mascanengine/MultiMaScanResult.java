// Stand-in for the scan SDK (bqcscanservice / mascanengine): several codes recognized in one frame.
package com.alipay.mobile.mascanengine;

import com.alipay.mobile.bqcscanservice.BQCScanResult;

public class MultiMaScanResult extends BQCScanResult {
    public MaScanResult[] maScanResults = new MaScanResult[0];
}
