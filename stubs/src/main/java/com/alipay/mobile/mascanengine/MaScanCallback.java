// Stand-in for the scan SDK (bqcscanservice / mascanengine): result of a code scan.
package com.alipay.mobile.mascanengine;

import com.alipay.mobile.bqcscanservice.BQCScanEngine;

public interface MaScanCallback extends BQCScanEngine.EngineCallback {
    void onResultMa(MultiMaScanResult result);
}
