package com.tmall.campus.scancode.widget.ma

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.hardware.Camera
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alipay.mobile.mascanengine.MaEngineService
import com.alipay.mobile.mascanengine.MaScanResult
import com.tmall.campus.scancode.util.ImageUtils
import com.tmall.campus.scancode.widget.ScanRectCalculator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The layer over the scanner's preview: the scan frame and its tip. It works out the scan
 * rectangle for the camera, and recognizes codes in album pictures, handing the result to the
 * host through TopViewCallback.
 */
class ToolScanTopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface TopViewCallback {
        fun turnTorch(): Boolean
        fun turnEnvDetection(on: Boolean)
        fun selectPic()
        fun onAlbumResult(scanResult: MaScanResult?)
        fun setOnAlbumRecognized(on: Boolean)
        fun startPreview()
        fun stopPreview(clearSurface: Boolean)
        fun clearSurface()
        fun scanSuccess()
    }

    private val tipView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(0xCCFFFFFF.toInt())
    }
    private val rectCalculator = ScanRectCalculator()
    private var callback: TopViewCallback? = null
    private var activity: Activity? = null
    private var cropWidth = 0
    private var maProportion = 0f
    private var avgGray = 0

    init {
        addView(tipView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setTips(tips: String?) {
        tipView.text = tips
    }

    fun setTopViewCallback(callback: TopViewCallback?) {
        this.callback = callback
    }

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    fun detachActivity() {
        activity = null
        callback = null
    }

    /** Share of the frame that the code fills, from the engine; used for auto zoom. */
    fun onGetMaProportion(proportion: Float) {
        maProportion = proportion
    }

    /** Average brightness of the frame, from the engine. */
    fun onGetAvgGray(gray: Int) {
        avgGray = gray
    }

    fun onStartScan() {
        callback?.turnEnvDetection(true)
    }

    /** The centred square scan frame (2/3 of the narrower side) mapped to camera coordinates. */
    fun getScanRect(camera: Camera?, previewWidth: Int, previewHeight: Int): Rect? {
        val side = minOf(previewWidth, previewHeight) * 2 / 3
        cropWidth = side
        val left = (previewWidth - side) / 2
        val top = (previewHeight - side) / 2
        return rectCalculator.getScanRect(camera, previewHeight, previewWidth, top, left, side, side)
    }

    fun getCropWidth(): Int = cropWidth

    fun getScanRegion(): Rect? = rectCalculator.getScanRegion()

    /** Recognizes a code in the chosen album picture and hands the result (null = none) to the host. */
    fun onPictureSelected(uri: Uri) {
        val owner = activity as? LifecycleOwner ?: return
        callback?.setOnAlbumRecognized(true)
        callback?.stopPreview(false)
        owner.lifecycleScope.launch {
            val bitmap = ImageUtils.uri2Bitmap(context, uri)
            val result = withContext(Dispatchers.Default) { MaEngineService.process(bitmap) }
            callback?.setOnAlbumRecognized(false)
            callback?.onAlbumResult(result)
        }
    }
}
