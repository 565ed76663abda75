package com.tmall.campus.asr.nui

import androidx.annotation.Keep
import com.alibaba.idst.nui.AsrResult
import com.tmall.campus.asr.utils.Utils

/**
 * Instances come only from the two factories; a failure always has null text.
 */
@Keep
data class CampusASRResult private constructor(
    val isSuccess: Boolean,
    val text: String?
) {

    companion object{
        fun createSuccess(asrResult: AsrResult):CampusASRResult{
            val fullText = Utils.getFullText(asrResult)
            // A result that cannot be parsed gives null text and is reported as a failure.
            return CampusASRResult(fullText != null, fullText)
        }

        fun createFail():CampusASRResult{
            return CampusASRResult(false, null)
        }
    }

}
