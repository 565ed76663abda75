// Stand-in for the scan SDK (bqcscanservice / mascanengine): a recognition result.
package com.alipay.mobile.bqcscanservice;

public class BQCScanResult {
}
