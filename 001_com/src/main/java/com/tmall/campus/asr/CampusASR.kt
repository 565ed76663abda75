/*
 * Ties voice recording to file transcription so that callers can record, then transcribe the
 * result. The NUISDKManager is built with this object, so SDK initialization starts at
 * construction. Call startRecord before stopRecordNTransfer, and call release when done.
 */
package com.tmall.campus.asr

import com.tmall.campus.asr.nui.ASRResultCallback
import com.tmall.campus.asr.nui.CampusASRResult
import com.tmall.campus.asr.nui.NUISDKManager
import com.tmall.campus.asr.record.VoiceRecorder

class CampusASR{

    private val instance = NUISDKManager()

    private val recorder = VoiceRecorder()

    fun startRecord(){
        recorder.startRecording()
    }

    fun stopRecordNTransfer(callback: ASRResultCallback){
        val filePath = stopRecord()
        // No recorded file means there is nothing to transcribe, so the callback gets a failure at
        // once.
        if(filePath.isNullOrEmpty()){
            callback.onResult(CampusASRResult.createFail())
        }else{
            startFileTransfer(filePath, callback)
        }
    }

    fun stopRecord(): String?{
        return recorder.stopRecording()
    }

    fun cancelRecord(){
        recorder.cancelRecording()
    }

    fun startFileTransfer(path:String, callback: ASRResultCallback){
        instance.startTranscriber(path, callback)
    }

    fun release(){
        instance.release()
    }

}
