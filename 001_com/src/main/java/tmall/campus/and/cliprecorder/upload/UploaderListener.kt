/*
 * Receives recognized text, error codes and the close reason from an uploader.
 */
package tmall.campus.and.cliprecorder.upload

/**
 * 上传器回调。
 */
interface UploaderListener {
    fun onAsrText(text: String, isFinal: Boolean)
    /** 上传器出错，携带错误码与描述。 */
    fun onError(code: Int, message: String)
    fun onClosed(reason: CloseReason)
}
