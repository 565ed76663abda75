/*
 * Transcribes recorded audio files through the NativeNui SDK and routes each outcome back to the
 * caller's callback. initialize obtains a token, sets up the SDK with this object as its event
 * listener, then starts a private handler thread. startTranscriber posts each request to that
 * thread and stores its callback under the task id the SDK fills in. onFileTransEventCallback
 * later finds that callback by task id and reports a success or a failure. taskCallbackMap is
 * shared between the handler thread and the SDK's event callbacks, and handler exists only after a
 * successful initialize.
 */
package com.tmall.campus.asr.nui

import android.os.Handler
import android.os.HandlerThread
import com.alibaba.fastjson.JSON
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeFileTransCallback
import com.alibaba.idst.nui.NativeNui
import com.tmall.campus.asr.token.TokenRefresher
import com.tmall.campus.asr.utils.ASRLogger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.ToastUtils
import java.util.Collections

class NUISDKManager : INativeFileTransCallback {

    companion object{
        const val APP_KEY = "YOUR_APP_KEY"
    }

    /**
     * Assigned only after a successful initialize, and it runs on handlerThread.
     */
    lateinit var handler: Handler

    /**
     * Volatile, and set only after handler is assigned, so any thread that sees true also sees a
     * ready handler.
     */
    @Volatile
    private var isInit = false

    private val nuiInstance : NativeNui by lazy { NativeNui() }

    /**
     * Collections.synchronizedMap uses the map itself as its lock, so
     * synchronized(taskCallbackMap) blocks that map's own get and put calls.
     */
    private val taskCallbackMap: MutableMap<String?, ASRResultCallback> =
        Collections.synchronizedMap(hashMapOf<String?, ASRResultCallback>())

    /**
     * Started only once initialization has succeeded; release quits it with quitSafely.
     */
    private val handlerThread = HandlerThread("asr")

    init {
        initialize()
    }

    fun debugToast(msg: String){
        if(AppInfo.isDebug){
            ToastUtils.showToast(msg)
        }
    }

    // 初始化SDK，成功后启动转写线程；失败时返回具体的错误码
    fun initialize() {
        ASRLogger.d("nui sdk initialize start")
        if(isInit){
            ASRLogger.d("nui sdk already initialized")
            return
        }
        // Without a token the SDK stays uninitialized, and a later startTranscriber calls
        // initialize again.
        val currToken = TokenRefresher.getCurrToken()
        if(currToken == null){
            debugToast("NUI SDK 初始化失败: token为空")
            ASRLogger.e("nui sdk initialize failed, token is null")
            return
        }
        // Passes this object as the listener, so transcription events arrive at
        // onFileTransEventCallback.
        val ret = nuiInstance.initialize(
            this,
            genInitParams(currToken),
            Constants.LogLevel.LOG_LEVEL_VERBOSE,
            true
        )
        if (ret != 0) {
            ASRLogger.e("nui sdk initialize failed, ret=$ret")
            debugToast("NUI SDK 初始化失败: $ret")
            return
        }
        ASRLogger.d("nui sdk initialize success")
        // The thread must be started before looper is read to build handler.
        handlerThread.start()
        handler = Handler(handlerThread.looper)
        isInit = true
        nuiInstance.setParams(genConfigParams())
    }

    // 生成SDK初始化参数，失败时返回空字符串
    fun genInitParams(token: String): String {
        try {
            val parameters = hashMapOf<String, String?> ()
            parameters["app_key"] = APP_KEY
            parameters["token"] = token
            parameters["url"] = "https://nls-gateway.cn-shanghai.aliyuncs.com/stream/v1/FlashRecognizer"
            parameters["debug_path"] = AppInfo.getAppContext().externalCacheDir?.absolutePath + "/debug"
            // log 级别，无日志
            parameters["log_track_level"] = Constants.LogLevel.toInt(Constants.LogLevel.LOG_LEVEL_NONE).toString()
            parameters["service_mode"] = "1"
            // 设备标识
            parameters["device_id"] = AppInfo.getUtdid()
            return JSON.toJSONString(parameters)
        } catch (e: Exception) {
            return ""
        }
    }

    // 预先设定SDK部分功能参数
    fun genConfigParams(): String {
        val parameters = hashMapOf<String, Any> ()
        // Serializes to {"nls_config":{}}, an empty config section.
        parameters["nls_config"] = hashMapOf<String, Any> ()
        return JSON.toJSONString(parameters)
    }

    // 在转写线程中发起录音文件转写，结果通过回调返回
    fun startTranscriber(filePath: String, callback: ASRResultCallback) {
        // This request is dropped even if initialize now succeeds; the callback reports a failure
        // for it.
        if (!isInit) {
            initialize()
            ASRLogger.e("nui sdk not initialized")
            callback.onResult(CampusASRResult.createFail())
            return
        }
        ASRLogger.d("file transcriber start, path=$filePath")
        // Each request is built and started on the handler thread, so this method returns at once
        // and any outcome arrives later.
        handler.post {
            // 单流式录音文件转写参数
            val parameters = hashMapOf<String, Any>()
            // 音频文件路径
            parameters["file_path"] = filePath

            val dialogParam = hashMapOf<String, Any> ()
            // 根据文件扩展名确定格式，默认 wav
            val audioFormat = FileUtils.getFileExtensionFromPath(filePath)
            // When FileUtils returns no extension for the path, the format falls back to wav.
            dialogParam["format"] = audioFormat ?: "wav"
            dialogParam["sample_rate"] = 16000
            parameters["nls_config"] = dialogParam

            // Buffer that startFileTranscriber fills with the id of the new task.
            val taskId = ByteArray(32)
            // Holding the map's lock while starting means an event lookup for this task waits
            // until the callback below has been stored.
            synchronized(taskCallbackMap) {
                val ret = nuiInstance.startFileTranscriber(JSON.toJSONString(parameters), taskId)
                if (ret != 0) {
                    ASRLogger.e("file transcriber failed, ret=$ret")
                    callback.onResult(CampusASRResult.createFail())
                    return@post
                }
                // Built from the whole 32-byte buffer, and it must match the taskId string the SDK
                // later passes to onFileTransEventCallback.
                val key = String(taskId)
                // 保存taskId与回调的映射关系
                taskCallbackMap[key] = callback
                ASRLogger.d("file transcriber ret=$ret")
            }
        }
    }

    fun release(){
        nuiInstance.release()
        handlerThread.quitSafely()
    }

    fun clear(){
        // The map is read on the caller thread while the handler thread writes to it; the map is
        // synchronized.
        if(taskCallbackMap.isEmpty()){
            return
        }
        // Cancellation runs on the handler thread and issues one cancelFileTranscriber per stored
        // task id.
        handler.post {
            for(key in taskCallbackMap.keys){
                nuiInstance.cancelFileTranscriber(key)
            }
        }
    }

    override fun onFileTransEventCallback(
        event: Constants.NuiEvent?,
        resultCode: Int,
        finish: Int,
        asrResult: AsrResult?,
        taskId: String?,
    ) {
        ASRLogger.d("event=$event resultCode=$resultCode finish=$finish asrResult=${asrResult?.asrResult} task_id=${taskId}")
        // Only result and error events reach the callback; every other event is only logged.
        if (event == Constants.NuiEvent.EVENT_FILE_TRANS_RESULT) {
            if (asrResult != null) {
                val result = CampusASRResult.createSuccess(asrResult)
                // An unknown or null taskId finds no callback, and the result is then dropped.
                val callback = taskCallbackMap[taskId]
                callback?.onResult(result)
            }
        } else if (event == Constants.NuiEvent.EVENT_ASR_ERROR) {
            val result = CampusASRResult.createFail()
            // On an error event the callback always gets a failure, whether or not asrResult is
            // present.
            val callback = taskCallbackMap[taskId]
            callback?.onResult(result)
        }
    }
}
