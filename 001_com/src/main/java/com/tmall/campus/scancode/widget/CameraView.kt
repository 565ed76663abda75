/*
 * Hosts the camera preview for code scanning and wires it to the mPaaS scan service. The sequence
 * runs as follows: onResume posts the camera start; the service reports its parameters through
 * bqcCallback; configPreviewAndRecognitionEngine then binds the display and registers the engines.
 * Each decoded code disables scanning and is delivered to the listeners, and a delayed runnable
 * re-enables scanning after interval milliseconds. pauseOrResume, isDestroyed and scanSuccess are
 * shared by the callbacks to drop late events after onPause or onDestroy and to keep scanning off
 * while a result is pending. onPause releases the camera, and onDestroy shuts the service and
 * executor down.
 */
package com.tmall.campus.scancode.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout

import com.alipay.mobile.bqcscanservice.BQCCameraParam
import com.alipay.mobile.bqcscanservice.BQCScanCallback
import com.alipay.mobile.bqcscanservice.BQCScanEngine
import com.alipay.mobile.bqcscanservice.BQCScanError
import com.alipay.mobile.bqcscanservice.BQCScanResult
import com.alipay.mobile.bqcscanservice.CameraHandler
import com.alipay.mobile.bqcscanservice.MPaasScanService
import com.alipay.mobile.bqcscanservice.impl.MPaasScanServiceImpl
import com.alipay.mobile.mascanengine.IOnMaSDKDecodeInfo
import com.alipay.mobile.mascanengine.MaScanCallback
import com.alipay.mobile.mascanengine.MaScanResult
import com.alipay.mobile.mascanengine.MultiMaScanResult
import com.tmall.campus.logger.Logger
import com.tmall.campus.scancode.R
import com.tmall.campus.scancode.ScanEngine
import com.tmall.campus.scancode.ScanExecutor
import com.tmall.campus.scancode.ScanHandler
import com.tmall.campus.scancode.util.ZoomOperator

import java.lang.reflect.InvocationTargetException

class CameraView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ScanHandler.ScanResultCallbackProducer {

    /**
     * Set to true when a code is decoded and cleared by restartScan; while it is true, setScanType
     * will not re-enable scanning.
     */
    private var scanSuccess = false
    var isDestroyed = false
    private var isTorchOn = false
    /**
     * Stays -1 until onParametersSetted delivers the service's code; onPause passes it to
     * cameraScanHandler.release.
     */
    private var postcode: Long = -1
    /**
     * Holds 0 before the first resume, 1 after onResume and -1 after onPause; the service
     * callbacks return early on -1.
     */
    private var pauseOrResume = 0
    /**
     * True when the hwui renderer is skiagl; this selects the SurfaceView preview, otherwise the
     * APTextureView is used.
     */
    private var mUseNewSurface = false
    private var firstAutoStarted = false
    /**
     * Gate for configPreviewAndRecognitionEngine; it is set only after the service reports its
     * parameters.
     */
    private var bqcServiceSetup = false

    /**
     * Bound to the main looper; it is used only for the delayed restartScan posts, so
     * cancelDelayRunnable can clear it wholesale.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private lateinit var bqcScanService: MPaasScanService

    private lateinit var autoZoomOperator: ZoomOperator
    private lateinit var scanHandler: ScanHandler

    private lateinit var cameraScanHandler: CameraHandler
    private lateinit var rootViewGroup: View
    private lateinit var surfaceView: SurfaceView
    private lateinit var textureView: APTextureView
    private var scanRect: Rect? = null
    private var scanWidth: Int = 0
    private var scanHeight: Int = 0

    private val rectCalculator: ScanRectCalculator by lazy { ScanRectCalculator() }

    private var mScanType: ScanType = ScanType.SCAN_MA
    private var mEngineType: BQCCameraParam.MaEngineType = BQCCameraParam.MaEngineType.DEFAULT

    private var mSurfaceHolder: SurfaceHolder? = null

    /**
     * While true, neither startPreview nor setScanType turns scanning on.
     */
    private var albumRecognizing: Boolean = false
    /** 扫码结果监听 */
    var onScanResultListener: ((String) -> Unit)? = null
    /**
     * Delay in ms between delivering a result and re-enabling scanning.
     */
    private var interval: Long = DEFAULT_SCAN_INTERVAL

    /**
     * Service lifecycle callbacks; most are no-ops, and the rest bail out once the view is paused
     * or destroyed.
     */
    private val bqcCallback: BQCScanCallback = object : BQCScanCallback {

        override fun onParametersSetted(pcode: Long) {
            // Skipped when the view is detached, so configuration is not attempted without a
            // window.
            if (isAttachedToWindow) {
                // Posted because this callback can arrive off the main thread, while the
                // configuration touches views.
                post {
                    postcode = pcode
                    //onParametersSetted没有在主线程
                    bqcServiceSetup = true
                    configPreviewAndRecognitionEngine()
                }
            }
        }

        override fun onEngineLoadSuccess() {}

        override fun onCameraParametersSetFailed() {}

        override fun onSetEnable() {}

        override fun onSurfaceUpdated() {}

        override fun onCameraAutoFocus(success: Boolean) {}

        override fun onCameraManualFocusResult(success: Boolean) {}

        override fun onCameraFrameRecognized(recognized: Boolean, duration: Long) {}

        override fun onOuterEnvDetected(shouldShow: Boolean) {}

        override fun onSurfaceAvaliable() {
            if (pauseOrResume == -1) {
                return
            }
            // Unless paused, tells the camera handler that the preview surface can be used.
            cameraScanHandler.onSurfaceViewAvailable()
        }

        override fun onPreOpenCamera() {}

        override fun onCameraOpened() {
            if (pauseOrResume == -1) {
                return
            }
        }

        override fun onCameraReady() {}

        override fun onPreviewFrameShow() {
            if (pauseOrResume == -1) {
                return
            }
            if (isDestroyed) {
                return
            }
            // The first preview frame is the first point where the preview view has its laid-out
            // size, so the scan rect is computed here.
            initScanRect()
            // Re-applies the stored torch state to the newly started camera.
            bqcScanService.setTorch(isTorchOn)
        }

        override fun onError(bqcError: BQCScanError) {
            if (pauseOrResume == -1) {
                return
            }
            if (isDestroyed) {
                return
            }
        }

        override fun onStartingPreview() {}

        override fun onCameraClose() {}
    }

    companion object {
        const val TAG = "CameraView"
        const val DEFAULT_SCAN_INTERVAL: Long = 2000
    }

    init {
        init(context)
    }

    private fun init(context: Context) {
        // Attaches the inflated layout directly to this FrameLayout and keeps the root for the
        // view lookups below.
        rootViewGroup = LayoutInflater.from(context).inflate(R.layout.view_camera, this, true)
        mUseNewSurface = isSkiaGlOpen()
        // Opened here and closed in onDestroy, so each view instance brackets one open/close pair.
        ScanExecutor.open()
        autoZoomOperator = ZoomOperator(this)
        bqcScanService = MPaasScanServiceImpl()
        bqcScanService.serviceInit(null)
        val serviceParams = HashMap<String, String>()
        // Tells the service which preview surface kind initView will pick, so both decisions
        // agree.
        serviceParams.put("scan_use_new_surface", if (mUseNewSurface) "yes" else "no")
        bqcScanService.setServiceParameters(serviceParams)
        cameraScanHandler = bqcScanService.cameraHandler
        scanHandler = ScanHandler()
        // ScanHandler drives the engines on the same service instance that owns the camera.
        scanHandler.bqcScanService = bqcScanService
        initView()
    }

    private fun initView() {
        if (mUseNewSurface) {
            surfaceView = rootViewGroup.findViewById(R.id.surfaceView)
            surfaceView.visibility = VISIBLE
            // 如果使用SurfaceView进行预览，需要对应处理下surfaceHolder的生命周期
            val surfaceHolder = surfaceView.holder
            if (surfaceHolder != null) {
                // For a SurfaceView the holder may not exist yet; its creation is recorded and
                // retried as a configuration trigger, and its destruction clears mSurfaceHolder so
                // configuration waits again.
                surfaceHolder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                        mSurfaceHolder=holder
                        configPreviewAndRecognitionEngine()
                    }

                    override fun surfaceChanged(
                        holder: SurfaceHolder,
                        format: Int,
                        width: Int,
                        height: Int
                    ) {
                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                        mSurfaceHolder=null
                    }
                })
            }
        } else {
            textureView = rootViewGroup.findViewById(R.id.textureView)
            textureView.visibility = VISIBLE
        }
        // bqcServiceSetup is still false during construction, so this call has no effect then; the
        // real configuration comes from onParametersSetted or surfaceCreated.
        configPreviewAndRecognitionEngine()
    }

    fun setZoom(currentZoomLevel: Int) {
        bqcScanService.setZoom(currentZoomLevel)
    }

    fun revertZoom() {
        bqcScanService.setZoom(Int.MIN_VALUE)
    }

    fun startContinueZoom(targetZoomLevel: Int) {
        autoZoomOperator.startAutoZoom(targetZoomLevel, 0)
    }

    /**
     * Runs from construction, surfaceCreated and onParametersSetted, and acts only when every
     * precondition holds. Whichever of the parameter callback and surface creation arrives second
     * binds the display, signals the surface, registers all engines and forces the current scan
     * type to be applied.
     */
    private fun configPreviewAndRecognitionEngine() {
        if (!mUseNewSurface) {
            if (bqcServiceSetup) {
                bqcScanService.setDisplay(textureView)
                cameraScanHandler.onSurfaceViewAvailable()
                scanHandler.registerAllEngine()
                setScanType(mScanType, mEngineType, true);
            }
        } else {
            if(bqcServiceSetup&&mSurfaceHolder!=null){
                bqcScanService.setDisplay(surfaceView)
                cameraScanHandler.onSurfaceViewAvailable()
                scanHandler.registerAllEngine()
                setScanType(mScanType, mEngineType, true);
            }
        }
    }

    /**
     * The flag parameter shadows the field of the same name; passing true reapplies the type even
     * when it is unchanged. Scanning is disabled while the type and engine are swapped, and it is
     * re-enabled only if no album recognition runs and no result is pending.
     */
    private fun setScanType(
        scanType: ScanType, engineType: BQCCameraParam.MaEngineType, firstAutoStarted: Boolean
    ) {
        if (firstAutoStarted || mScanType != scanType) {
            scanHandler.disableScan()
            // 更新ScanType
            mScanType = scanType
            mEngineType = engineType
            // 重设置当前ScanType
            scanHandler.setScanType(mScanType, mEngineType)
            if (!albumRecognizing && !scanSuccess) {
                scanHandler.enableScan()
            }
        }
    }

    @SuppressLint("PrivateApi")
    fun isSkiaGlOpen(): Boolean {
        var skiaGlProperty: String? = null
        try {
            val aClass = Class.forName("android.os.SystemProperties")
            val getMethod = aClass.getMethod("get", String::class.java)
            skiaGlProperty = getMethod.invoke(null, "debug.hwui.renderer") as String
        } catch (e: IllegalAccessException) {
            Log.e("skiaGlUsedDetect", "IllegalAccessException error")
        } catch (e: InvocationTargetException) {
            Log.e("skiaGlUsedDetect", "InvocationTargetException error")
        } catch (e: ClassNotFoundException) {
            Log.e("skiaGlUsedDetect", "ClassNotFoundException error")
        } catch (e: NoSuchMethodException) {
            Log.e("skiaGlUsedDetect", "NoSuchMethodException error")
        }
        return !TextUtils.isEmpty(skiaGlProperty) && TextUtils.equals(skiaGlProperty, "skiagl")
    }

    /**
     * Setup order inside the post: the scan region is set, the camera handler is given the
     * callback, the scan handler is given this producer, and only then is the camera opened. On
     * the first start scanRect can still be null here; initScanRect fills it once the preview
     * frame shows.
     */
    private fun autoStartScan() {
        // 一般在方法resume中调用，此时view未完成布局，需要在view post之后调
        post {
            // The check is repeated because onPause or onDestroy may run between posting and
            // execution.
            if (pauseOrResume == -1 || isDestroyed) {
                return@post
            }
            // Measured inside the post so the width and height reflect the completed layout.
            val displaySize = Point(getWidth(), getHeight())
            bqcScanService.setScanRegion(scanRect, displaySize)
            cameraScanHandler.init(getContext(), bqcCallback)
            scanHandler.setContext(getContext(), this)
            startPreview()
        }
    }

    private fun startPreview() {
        val params = initCameraControlParams()
        // 设置使用camera采用帧回调的方式
        params["key_support_frame_callback"] = "yes"
        // 打开相机
        cameraScanHandler.configAndOpenCamera(params)
        // 如果是相册识别则不应该扫码
        if (!albumRecognizing) {
            bqcScanService.setScanEnable(true)
        }
    }

    /**
     * The camera is closed before scanning is disabled; onPause calls disableScan beforehand as
     * well.
     */
    private fun realStopPreview() {
        Log.i(TAG, "Real stop preview called ! ")
        cameraScanHandler.closeCamera()
        scanHandler.disableScan()
    }

    /**
     * Lets decoding resume and clears the pending-result flag, so the next code is accepted.
     */
    private fun restartScan() {
        scanHandler.enableScan()
        scanSuccess = false
    }

    /**
     * 设置闪光灯开关
     *
     * @param on 是否打开闪光灯
     */
    fun setTorch(on: Boolean) {
        // The stored value is replayed in onPreviewFrameShow, so the setting survives a camera
        // restart.
        isTorchOn = on
        bqcScanService.setTorch(on)
    }

    /**
     * 更新扫码间隔
     *
     * @param interval 扫码间隔，单位ms
     */
    fun updateInterval(interval: Long) {
        this.interval = interval
    }

    /**
     * 设置扫码区域大小
     *
     * @param width  扫码区域宽，单位像素
     * @param height 扫码区域高, 单位像素
     */
    fun setScanRect(width: Int, height: Int) {
        // Only read by initScanRect while scanRect is still null; a value of 0 or less falls back
        // to the full preview size.
        this.scanWidth = width
        this.scanHeight = height
    }

    /**
     * 初始化相机相关参数
     *
     * @return 参数map
     */
    private fun initCameraControlParams(): MutableMap<String, Any> {
        val params = linkedMapOf<String, Any>()
        // 设置是否使用预览最大尺寸
        params["support_picture_size"] = "no"
        params["enable_compatible"] = "no"
        params["stop_cancel_focus"]
        // 相机配置参数使用固定值
        params["merge_camera_param"] = ",,,,yes,,yes,c_picture,,"
        return params
    }


    /**
     * onResume calls restartScan first, so scanSuccess is already false when this check runs.
     * Exceptions from posting the start are printed and swallowed.
     */
    private fun resumeInner() {

        if (!firstAutoStarted && !scanSuccess) {
            try {
                autoStartScan()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Centres the scan area on the preview view. Example: a 1080x1920 view with a 600x600 area
     * gives left 240 and top 660. With no size set, the area equals the view, giving left 0 and
     * top 0. The rect is computed only while it is null and then reused as is; the focus area is
     * applied only when the calculator returns one.
     */
    private fun initScanRect() {
        var width = 0
        var height = 0
        if (!mUseNewSurface) {
            width = textureView.width
            height = textureView.height
        } else {
            width = surfaceView.width
            height = surfaceView.height
        }
        if (scanRect == null) {
            // 没有设置的，使用默认宽高
            var scanAreaWidth = this.scanWidth
            if (scanAreaWidth <= 0) {
                scanAreaWidth = width
            }
            var scanAreaHeight = this.scanHeight
            if (scanAreaHeight <= 0) {
                scanAreaHeight = height
            }

            // 基于SurfaceView的中心点来计算左边和top
            val left = (width - scanAreaWidth) / 2
            val top = (height - scanAreaHeight) / 2
            scanRect = rectCalculator.getScanRect(
                bqcScanService.camera,
                width,
                height,
                left,
                top,
                scanAreaWidth,
                scanAreaHeight
            )
        }
        bqcScanService.setScanRegion(scanRect)
        // 计算对焦区域
        val focusRect = rectCalculator.getScanRegion()
        if (focusRect != null) {
            bqcScanService.setFocusArea(focusRect)
        }
    }

    interface MaScanCallbackWithDecodeInfoSupport : MaScanCallback, IOnMaSDKDecodeInfo

    /**
     * Only SCAN_MA produces a callback; any other type, including null, throws a
     * NullPointerException at the non-null assertion.
     */
    override fun makeScanResultCallback(type: ScanType?): BQCScanEngine.EngineCallback {
        var callback: BQCScanEngine.EngineCallback? = null
        if (type == ScanType.SCAN_MA) {
            callback = object : MaScanCallbackWithDecodeInfoSupport {
                override fun onResultMa(maScanResult: MultiMaScanResult) {
                    // Frames decoded after onDestroy are dropped.
                    if (isDestroyed) {
                        return
                    }
                    // The flag is set and scanning is disabled before reporting, so further frames
                    // produce no duplicate results until restartScan runs.
                    scanSuccess = true
                    scanHandler.disableScan()
                    scanHandler.shootSound()
                    setScanResult(maScanResult)
                }

                override fun onGetMaProportion(proportion: Float) {}

                override fun onGetWhetherFrameBlur(
                    globalStd: Float, localStd: Float, whetherBlur: Boolean
                ) {}

                override fun onGetAvgGray(gray: Int) {}

                override fun onGetRecognizeStage(stage: Int) {}

                override fun onGetMaProportionAndSource(proportion: Float, source: Int) {}

            }
        }
        return callback!!
    }

    /**
     * Turns the torch off, then reports only the first code of a multi-code result. An empty list,
     * a null result or an exception while reading leaves type as UNKNOWN and text empty, and those
     * defaults are still reported.
     */
    private fun setScanResult(result: BQCScanResult?) {
        bqcScanService.setTorch(false)
        var type = "UNKNOWN"
        var text = ""
        try {
            if (result != null) {
                if (result is MultiMaScanResult) {
                    // 显示二维码结果或者做业务回调
                    if (!result.maScanResults.isEmpty()) {
                        type = result.maScanResults[0].type.toString()
                        text = result.maScanResults[0].text
                    }
                } else if (result is MaScanResult) {
                    type = result.type.toString()
                    text = result.text
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        onScanResult(type, text)

    }

    /**
     * Delivery happens on the view's thread: the global ScanEngine listener is called first, then
     * the local lambda, and then a restart is scheduled. With the default interval, scanning
     * resumes 2000 ms after the listeners return.
     */
    private fun onScanResult(type: String, scanResult: String) {
        Log.d(TAG, "onScanResult: $scanResult")
        post {
            if(ScanEngine.getOnScanResultListener()!=null){
                ScanEngine.getOnScanResultListener().scanResult(type,scanResult)
            }
            onScanResultListener?.invoke(scanResult)
            startDelayRunnable()
        }
    }

    fun startDelayRunnable() {
        val delayRunnable = Runnable { restartScan() }
        mHandler.postDelayed(delayRunnable, interval)
    }

    fun cancelDelayRunnable() {
        // Passing null removes every pending message and runnable on mHandler; here those are the
        // scheduled restartScan posts.
        mHandler.removeCallbacksAndMessages(null)
    }

    fun onResume() {
        pauseOrResume = 1
        restartScan()
        resumeInner()
        Logger.d(TAG, "onResume")
    }

    /**
     * pauseOrResume is set first so that any callback racing with teardown returns early. The
     * camera is stopped before release uses postcode. The pending restart is cancelled, so
     * scanning is not re-enabled while paused.
     */
    fun onPause() {
        pauseOrResume = -1
        firstAutoStarted = false
        scanHandler.disableScan()
        realStopPreview()
        cameraScanHandler.release(postcode)
        scanHandler.reset()
        cancelDelayRunnable()
        Logger.d(TAG, "onPause")
    }

    fun onBackClicked() {

    }


    /**
     * isDestroyed is set first so that in-flight result and preview callbacks are ignored. The
     * handler context is removed before the handler is destroyed, and the service is shut down
     * before the executor opened in init is closed.
     */
    fun onDestroy() {
        isDestroyed = true
        scanHandler.disableScan()
        scanHandler.removeContext()
        scanHandler.destroy()
        bqcScanService.serviceOut(null)
        cancelDelayRunnable()
        autoZoomOperator.detachCameraView()
        ScanExecutor.close()
        Logger.d(TAG, "onDestroy")
    }
}
