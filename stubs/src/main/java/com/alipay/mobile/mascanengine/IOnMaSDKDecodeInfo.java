// Stand-in for the scan SDK (bqcscanservice / mascanengine): decoding details of each frame.
package com.alipay.mobile.mascanengine;

public interface IOnMaSDKDecodeInfo {
    void onGetMaProportion(float proportion);

    void onGetWhetherFrameBlur(float blurValue, float threshold, boolean isBlur);

    void onGetAvgGray(int gray);

    void onGetRecognizeStage(int stage);

    void onGetMaProportionAndSource(float proportion, int source);
}
