/*
 * Receives a transcription outcome, success or failure, as a CampusASRResult.
 */
package com.tmall.campus.asr.nui

interface ASRResultCallback {
    fun onResult(result: CampusASRResult)
}
