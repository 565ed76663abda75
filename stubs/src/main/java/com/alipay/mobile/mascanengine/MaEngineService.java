// Stand-in for the scan SDK (bqcscanservice / mascanengine): the code engine. Decoding an image hands on to
// ZXing: QR and the common barcodes are recognized.
package com.alipay.mobile.mascanengine;

import android.content.Context;
import android.graphics.Bitmap;

import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class MaEngineService {

    /** The engine registered for camera frames (no frames arrive on this host). */
    public static class MaEngine extends BQCScanEngine {
        private EngineCallback callback;

        @Override
        public boolean init(Context context, Map<String, Object> params) {
            return true;
        }

        @Override
        public void destroy() {
            callback = null;
        }

        @Override
        public void setResultCallback(EngineCallback callback) {
            this.callback = callback;
        }
    }

    public Class<? extends BQCScanEngine> getEngineClazz() {
        return MaEngine.class;
    }

    /** Recognizes a code in the image; null when there is none. */
    public static MaScanResult process(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
            MaScanType type = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? MaScanType.QR
                    : result.getBarcodeFormat() == BarcodeFormat.DATA_MATRIX ? MaScanType.DM
                    : result.getBarcodeFormat() == BarcodeFormat.PDF_417 ? MaScanType.PDF417
                    : MaScanType.PRODUCT;
            return new MaScanResult(type, result.getText());
        } catch (Exception e) {
            return null;
        }
    }
}
