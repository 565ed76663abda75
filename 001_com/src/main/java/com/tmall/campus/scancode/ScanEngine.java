package com.tmall.campus.scancode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tmall.campus.scancode.activity.ToolsCaptureActivity;

/**
 *  核心扫码调用
 * <p>
 * <p>
 * 普通码在扫码后，调用 后续操作
 */
public class ScanEngine {

    /**
     * Only one listener is held at a time. Each startScan call replaces the previous one, and
     * nothing shown here clears it.
     */
    public static OnScanResultListener onScanResultListener = null;

    /**
     * bqc平台后续操作的封装
     *
     * @return onScanResultListener
     */
    public static OnScanResultListener getOnScanResultListener() {
        return onScanResultListener;
    }

    /**
     * 调用样例
     *
     * @param activity    Activity
     * @param requestCode 请求码
     */
    public static void startScanForResult(Activity activity, int requestCode) {
        // This path leaves the listener untouched. The result comes back through onActivityResult
        // with the same requestCode.
        Intent intent = new Intent(activity, ToolsCaptureActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @param context           调用的页面上下文
     * @param scanResultListener 扫码后处理
     */
    public static void startScan(Context context, OnScanResultListener scanResultListener) {
        // The listener is set before the activity starts, so it is already in place when the
        // capture screen opens.
        onScanResultListener = scanResultListener;
        Intent intent = new Intent(context, ToolsCaptureActivity.class);
        context.startActivity(intent);
    }

    /**
     * 扫码结果，结果为字符串形式
     */
    public interface OnScanResultListener {
        /**
         * 扫码处理结果回调
         *
         * @param scanType       扫码类型
         * @param scanResultInfo 扫码结果
         */
        void scanResult(String scanType, String scanResultInfo);
    }
}
