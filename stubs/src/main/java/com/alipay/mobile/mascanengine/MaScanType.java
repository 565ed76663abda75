// Stand-in for the scan SDK (bqcscanservice / mascanengine): kinds of codes.
package com.alipay.mobile.mascanengine;

public enum MaScanType { QR, PRODUCT, DM, PDF417, MEDICINE, EXPRESS, ARCODE, NO_MA }
