/*
 * Forwards info, debug and error messages to the shared Logger, always tagged with the fixed TAG.
 */
package com.tmall.campus.asr.utils

import com.tmall.campus.logger.Logger

/**
 * ASR日志工具
 */
object ASRLogger {
    
    const val TAG = "CampusASR"
    
    fun i(message: String) {
        Logger.i(TAG, message)
    }
    
    fun d(message: String) {
        Logger.d(TAG, message)
    }
    
    fun e(message: String) {
        Logger.e(TAG, message)
    }
}
