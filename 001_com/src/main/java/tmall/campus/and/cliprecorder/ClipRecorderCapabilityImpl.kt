/*
 * Exposes the recorder capability by forwarding recording control and the main listener to
 * ClipRecorderEngine, and device-record file deletion and device-record listeners to
 * UteClipManager. Each capability listener is wrapped in a UteClipManager adapter that is cached
 * in a map keyed by the caller's listener. This way registration and unregistration refer to the
 * same adapter object.
 */
package tmall.campus.and.cliprecorder

import com.didi.drouter.annotation.Service
import com.tmall.campus.route.ClipRecorderCapability
import java.util.concurrent.ConcurrentHashMap

/**
 * [ClipRecorderCapability] 的实现，通过 DRouter @Service 注册。
 * 委托 [ClipRecorderEngine]。
 */
@Service(function = [ClipRecorderCapability::class])
class ClipRecorderCapabilityImpl : ClipRecorderCapability {

    override fun start(deviceAddress: String?, meetingJoinUrl: String) {
        ClipRecorderEngine.start(deviceAddress, meetingJoinUrl)
    }

    override fun startFromDevice(sessionId: String?, meetingJoinUrl: String) {
        ClipRecorderEngine.startFromDevice(sessionId, meetingJoinUrl)
    }

    override fun pause() {
        ClipRecorderEngine.pause()
    }

    override fun resume() {
        ClipRecorderEngine.resume()
    }

    override fun stop() {
        ClipRecorderEngine.stop()
    }

    override fun recordedDurationMs(): Long {
        return ClipRecorderEngine.recordedDurationMs
    }

    /**
     * Deletion goes to UteClipManager rather than the engine, and its boolean result is returned
     * unchanged.
     */
    override fun deleteDeviceRecordFile(sessionId: String): Boolean {
        return UteClipManager.deleteRecordFile(sessionId)
    }

    override fun setListener(listener: ClipRecorderCapability.ClipRecorderListener?) {
        ClipRecorderEngine.setListener(listener)
    }

    // 缓存：同一个业务 listener 重复注册时返回同一个适配器，使 unregister 能正确移除
    private val deviceRecordAdapters =
        ConcurrentHashMap<ClipRecorderCapability.DeviceRecordListener, UteClipManager.DeviceRecordListener>()

    /**
     * Registering the same listener again reuses the cached adapter and passes it to
     * UteClipManager again. Each adapter method forwards one device event to the matching
     * capability callback.
     */
    override fun registerDeviceRecordListener(listener: ClipRecorderCapability.DeviceRecordListener) {
        val adapter = deviceRecordAdapters.getOrPut(listener) {
            object : UteClipManager.DeviceRecordListener {
                override fun onStart(sessionId: String?) {
                    listener.onDeviceRecordStart(sessionId)
                }
                override fun onPause() {
                    listener.onDeviceRecordPause()
                }
                override fun onContinue() {
                    listener.onDeviceRecordContinue()
                }
                override fun onFinish() {
                    listener.onDeviceRecordFinish()
                }
            }
        }
        UteClipManager.registerDeviceRecordListener(adapter)
    }

    /**
     * A listener that was never registered here is ignored. Otherwise its adapter is dropped from
     * the cache and then unregistered from UteClipManager.
     */
    override fun unregisterDeviceRecordListener(listener: ClipRecorderCapability.DeviceRecordListener) {
        deviceRecordAdapters.remove(listener)?.let {
            UteClipManager.unregisterDeviceRecordListener(it)
        }
    }
}
