/*
 * Routes IM log output to TLog under the module "IM". SDK messages arrive through onLog, and app
 * code uses the one-letter helpers. onLog writes every SDK level, including null or unlisted ones,
 * at error level under TAG_SDK, while each helper writes at its matching TLog level under TAG.
 */
package com.tmall.campus.im

import com.alibaba.dingpaas.base.DPSLogHandler
import com.alibaba.dingpaas.base.DPSLogLevel
import com.taobao.tao.log.TLog

object IMLogger : DPSLogHandler {

    const val MODULE = "IM"
    const val TAG = "IMLogger"

    const val TAG_SDK = "IMSDKLogger"

    /**
     * Every branch makes the same call, so the SDK level never changes how a message is logged.
     */
    override fun onLog(level: DPSLogLevel?, message: String) {
        when (level) {
            DPSLogLevel.DPS_LOG_LEVEL_INFO -> {
                TLog.loge(MODULE, TAG_SDK, message);
            }

            DPSLogLevel.DPS_LOG_LEVEL_DEBUG -> {
                TLog.loge(MODULE, TAG_SDK, message);
            }

            DPSLogLevel.DPS_LOG_LEVEL_ERROR -> {
                TLog.loge(MODULE, TAG_SDK, message);
            }

            DPSLogLevel.DPS_LOG_LEVEL_WARNING -> {
                TLog.loge(MODULE, TAG_SDK, message);
            }

            else -> {
                TLog.loge(MODULE, TAG_SDK, message);
            }
        }
    }

    fun i(message: String) {
        TLog.logi(MODULE, TAG, message);
    }

    fun w(message: String) {
        TLog.logw(MODULE, TAG, message);
    }

    fun e(message: String) {
        TLog.loge(MODULE, TAG, message);
    }

    fun d(message: String) {
        TLog.logd(MODULE, TAG, message);
    }

    fun v(message: String) {
        TLog.logv(MODULE, TAG, message);
    }

}
