// Stand-in for the scan SDK (bqcscanservice / mascanengine): camera and engine parameters.
package com.alipay.mobile.bqcscanservice;

public class BQCCameraParam {
    public enum MaEngineType { DEFAULT, ALL, QRCODE, BARCODE }
}
