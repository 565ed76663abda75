/*
 * Public suspend entry point that binds with a token by delegating directly to
 * UteClipManager.bindDevice.
 */
package tmall.campus.and.cliprecorder

import com.yc.nadalsdk.bean.recorder.ResultHandshakeInfo

/**
 * 使用 [bindToken] 绑定设备并返回握手信息。
 *
 * = [UteClipManager.bindDevice]，便于调用处命名清晰。
 */
suspend fun connectAndBindInfo(bindToken: String): ResultHandshakeInfo {
    return UteClipManager.bindDevice(bindToken)
}
