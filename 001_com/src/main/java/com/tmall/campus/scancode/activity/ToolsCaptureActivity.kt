/*
 * Runs a camera screen with two tabs: "scan" decodes codes through an MPaasScanService and a
 * ScanHandler, and "photoSolve" takes or imports a photo, then rotates and crops it before
 * sending. Camera startup is staged: onResume checks permission and calls autoStartScan, which
 * opens the camera, and the service's onParametersSetted callback sets bqcServiceSetup so
 * configPreviewAndRecognitionEngine can bind the surface and register engines. Decoded results go
 * through setScanResult and onScanResult, which either hand the raw text back through a callback
 * manager or route it to a page, and then finish the activity. onPause closes and releases the
 * camera using the stored postcode, and onDestroy shuts the service and executor down. An
 * orientation listener turns the photo-mode buttons to match the device and resizes the framing
 * border, without rotating the activity.
 */
package com.tmall.campus.scancode.activity

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.OrientationEventListener
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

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
import com.bumptech.glide.Glide
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.ta.utdid2.android.utils.StringUtils
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.launcher.provider.GrandPromotionConfigProvider
import com.tmall.campus.launcher.review.VersionManager
import com.tmall.campus.logger.Logger
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionScene
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.MegaCallbackManager
import com.tmall.campus.route.WVCallbackManager
import com.tmall.campus.scancode.R
import com.tmall.campus.scancode.ScanEngine
import com.tmall.campus.scancode.ScanExecutor
import com.tmall.campus.scancode.ScanHandler
import com.tmall.campus.scancode.util.AutoZoomOperator
import com.tmall.campus.scancode.util.ImageUtils
import com.tmall.campus.scancode.widget.APTextureView
import com.tmall.campus.scancode.widget.CropView
import com.tmall.campus.scancode.widget.ScanType
import com.tmall.campus.scancode.widget.ma.ToolScanTopView
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.CameraUtil
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.ImageUtil
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.ConfigKVPreferences

import java.lang.reflect.InvocationTargetException

import kotlinx.coroutines.Dispatchers

/**
 * Registered with DRouter under "/tools/scan", and acts as the ScanResultCallbackProducer that
 * makeScanResultCallback serves.
 */
@Router(path = "/tools/scan")
class ToolsCaptureActivity : BaseActivity(), ScanHandler.ScanResultCallbackProducer {
    private val TAG = "ToolsCaptureActivity"

    /**
     * Current recognition type; setScanType compares against it to skip redundant switches unless
     * a forced start is requested.
     */
    private var mScanType = ScanType.SCAN_MA
    private var mSurfaceHolder: SurfaceHolder? = null
    /**
     * Chosen once in onCreate from isSkiaGlOpen; it decides whether preview renders into
     * mSurfaceView (true) or mTextureView (false), and the service receives the matching
     * "scan_use_new_surface" parameter.
     */
    private var mUseNewSurface = false

    private var mEngineType = BQCCameraParam.MaEngineType.DEFAULT

    // 保存第一次扫码的位置
    private var scanRect: Rect? = null
    private var cameraScanHandler: CameraHandler? = null
    private var autoZoomOperator: AutoZoomOperator? = null
    /**
     * Code handed back by the service in onParametersSetted and passed to
     * cameraScanHandler.release in onPause; -1 until the camera has reported parameters.
     */
    private var postcode: Long = -1
    /**
     * Stays false until onParametersSetted runs, so configPreviewAndRecognitionEngine does nothing
     * when it is called earlier from initViews or surfaceCreated.
     */
    private var bqcServiceSetup = false

    private var firstAutoStarted = false
    /**
     * Set after the first camera permission dialog or request, so later onResume calls without
     * permission do not prompt again.
     */
    private var isCameraRequested = false

    private val bqcScanService: MPaasScanService = MPaasScanServiceImpl()
    internal val userCenter: IUserCenter by lazy {
        DRouter.build(IUserCenter::class.java).getService()
    }
    private val navigator: INavigator? by lazy {
        DRouter.build(INavigator::class.java).getService()
    }
    private val service: IUserCenter? = DRouter.build(IUserCenter::class.java).getService()
    private val alpha = DeviceUtils.getScreenWidth() / Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_350)

    private val mTextureView: APTextureView by lazy { findViewById(R.id.textureView) }
    private val mSurfaceView: SurfaceView by lazy { findViewById(R.id.surfaceView) }
    private val mScanTopView: ToolScanTopView by lazy { findViewById(R.id.top_view) }
    private val flAdContainer: FrameLayout by lazy { findViewById(R.id.fl_ad_container) }
    private val tvScan: TextView by lazy { findViewById(R.id.tv_scan) }
    private val tvShotForAnswer: TextView by lazy { findViewById(R.id.tv_shot_for_answer) }
    private val tvAiNotSel: View by lazy { findViewById(R.id.tv_ai_not_sel) }
    private val tvAiSel: View by lazy { findViewById(R.id.tv_ai_sel) }
    private val ivTorch: ImageView by lazy { findViewById(R.id.iv_torch) }
    private val llOp: View by lazy { findViewById(R.id.ll_op) }
    private val tvRecords: View by lazy { findViewById(R.id.tv_records) }
    private val ivTakeAShot: View by lazy { findViewById(R.id.iv_take_a_shot) }
    private val tvImportAlbum: View by lazy { findViewById(R.id.tv_import_album) }
    private val tvReshot: View by lazy { findViewById(R.id.tv_reshot) }
    private val tvRotate: View by lazy { findViewById(R.id.tv_rotate) }
    internal val imageView: ImageView by lazy { findViewById(R.id.imageview) }
    private val llTab: View by lazy { findViewById(R.id.ll_tab) }
    private val rlTabSelector: View by lazy { findViewById(R.id.rl_tab_selector) }
    private val tvEditTip: View by lazy { findViewById(R.id.tv_edit_tip) }
    private val boarderView: View by lazy { findViewById(R.id.border_view) }
    private val clAd: View by lazy { findViewById(R.id.cl_ad) }
    private val ivBack: View by lazy { findViewById(R.id.iv_back) }
    private val ivAlbum: View by lazy { findViewById(R.id.iv_album) }
    internal val cropView: CropView by lazy { findViewById(R.id.crop_view) }
    private val cardView: View by lazy { findViewById(R.id.cardview) }
    private val ivConfirm: View by lazy { findViewById(R.id.iv_confirm) }
    private val ivScan: View by lazy { findViewById(R.id.iv_scan) }
    private val ivGif: ImageView by lazy { findViewById(R.id.iv_gif) }
    private val ivConfig: ImageView by lazy { findViewById(R.id.iv_config) }

    /**
     * Wraps the scan service: it registers engines, switches scan type and gates recognition
     * through enableScan and disableScan, which this activity toggles around tab changes and
     * results.
     */
    private var scanHandler = ScanHandler()

    private var scanTips: String? = ""
    @Override
    override fun getLayoutId(): Int {
        return 0
    }
    @Override
    override fun getTrackPageName(): String = "Page_ScanCode"

    private val cameraPermission = arrayOf(Manifest.permission.CAMERA)
    private val storagePermission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Reads the launch extras, then initialises the scan service before any view is bound, because
     * initViews may already call configPreviewAndRecognitionEngine and the service must exist by
     * then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            scanTips = intent.getStringExtra("title")
            // The "bootTab" extra is honoured only when the "enablePhotoSolving" flag is on, and
            // otherwise the screen always opens on "scan"; a missing extra also falls back to
            // "scan".
            tab = if (ConfigKVPreferences.getBoolean("enablePhotoSolving", false)) {
                intent.getStringExtra("bootTab")?: "scan"
            } else {
                "scan"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        StatusBarUtil.apply {
            setStatusBarColor(this@ToolsCaptureActivity, Color.BLACK)
            setStatusBarDarkTheme(this@ToolsCaptureActivity, false)
        }
        setContentView(R.layout.activity_tools_capture)
        // needNoAction is true only for the exact string "true"; it makes onScanResult return the
        // raw result to the caller instead of opening a page.
        needNoAction = "true" == intent.getStringExtra("needNoAction")
        processType = intent.getStringExtra("type")
        mUseNewSurface = isSkiaGlOpen()
        ScanExecutor.open()
        autoZoomOperator = AutoZoomOperator(this)
        // Must run before the reflective write and setServiceParameters below, which both act on
        // the initialised service.
        bqcScanService.serviceInit(null)
        // 预览尺寸只能通过反射写入服务内部字段
        try {
            // A failed lookup or write is only logged, and the service keeps whatever preview size
            // it had.
            val declaredField = bqcScanService.javaClass.getDeclaredField("mPreviewViewSize")
            declaredField.isAccessible = true
            declaredField.set(bqcScanService, Point(750, 1000))
        } catch (e: Exception) {
            Logger.i(TAG, e.message.toString())
        }

        // Tells the service which preview surface kind initViews is about to show, so both sides
        // agree on TextureView or SurfaceView.
        val serviceParameters = mutableMapOf<String, String>()
        serviceParameters["scan_use_new_surface"] = if (mUseNewSurface) "yes" else "no"
        bqcScanService.setServiceParameters(serviceParameters)
        cameraScanHandler = bqcScanService.cameraHandler
        scanHandler.setBqcScanService(bqcScanService)
        initViews()
    }

    /**
     * Shows only one of the two preview views; with a SurfaceView the engine is configured again
     * from surfaceCreated, because configPreviewAndRecognitionEngine also requires a non-null
     * mSurfaceHolder in that mode.
     */
    private fun initViews() {
        if (mUseNewSurface) {
            mSurfaceView.visibility = View.VISIBLE
            // surfaceDestroyed clears the holder, so a later configPreviewAndRecognitionEngine
            // call does not bind to a dead surface until surfaceCreated supplies a new one.
            mSurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    mSurfaceHolder = holder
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
                    mSurfaceHolder = null
                }
            })
        } else {
            mTextureView.visibility = View.VISIBLE
        }
        // Called in both modes; it is a no-op until the service reports parameters, and then
        // onParametersSetted calls it again.
        configPreviewAndRecognitionEngine()
        if (!TextUtils.isEmpty(scanTips)) {
            mScanTopView.setTips(scanTips)
        }
        mScanTopView.setTopViewCallback(topViewCallback)
        mScanTopView.attachActivity(this)
        ivBack.setOnClickListener {
            finish()
        }
        ivAlbum.setOnClickListener {
            doSelectPic()
        }
        initTabs()
        showAd()
        initConfig()
    }

    /**
     * Requests the promotion config and then applies whatever values are already stored in
     * ConfigKVPreferences; initGrandPromotion reads those stored values, not a fresh response.
     */
    private fun initConfig() {
        GrandPromotionConfigProvider.getGrandPromotionConfig()
        initGrandPromotion()
    }

    private fun initGrandPromotion() {
        val picUrl = ConfigKVPreferences.getString("scanPicUrl","")
        val url = ConfigKVPreferences.getString("scanLinkUrl","")
        // showIvConfig records whether a promotion image exists, so selectScan can show ivConfig
        // again after photo mode hid it; the image shows at once only on the "scan" tab.
        if (picUrl.isNullOrBlank()) {
            showIvConfig = false
            ivConfig.gone()
        } else {
            showIvConfig = true
            if (tab == "scan") {
                ivConfig.load(picUrl)
                ivConfig.visible()
            } else {
                ivConfig.gone()
            }
        }
        // A null link makes the click return without navigating; a blank link is still parsed and
        // handed to the navigator.
        ivConfig.setOnClickListener {
            navigator?.openPage(this, Uri.parse(url ?: return@setOnClickListener))
        }
    }

    /**
     * Views that rotateButtons turns with the device orientation; it is filled once in initTabs.
     */
    private val rotateViews = arrayListOf<View>()

    /**
     * Either "scan" or "photoSolve"; it selects the tab in initTabs, whether initGrandPromotion
     * shows ivConfig, and how onActivityResult treats an album pick.
     */
    private var tab = "scan"

    /**
     * Selects the starting tab from tab, then forces preview mode so edit controls start hidden
     * whichever tab is active.
     */
    private fun initTabs() {
        checkNotShowAI()
        rotateViews.add(tvRecords)
        rotateViews.add(tvReshot)
        rotateViews.add(tvRotate)
        rotateViews.add(ivTakeAShot)
        rotateViews.add(tvImportAlbum)
        rotateViews.add(ivTorch)
        rotateViews.add(boarderView)
        rotateViews.add(ivConfirm)
        rotateViews.add(ivGif)
        if (tab == "photoSolve") {
            selectShotForAnswer()
        } else {
            selectScan()
        }
        enterPreviewMode()
        tvScan.setOnThrottleClickListener {
            selectScan()
        }
        tvShotForAnswer.setOnThrottleClickListener {
            Logger.viewClick("Page_ScanCode", BlockEnum.PHOTO_QA.block)
            selectShotForAnswer()
        }
        ivTorch.setOnThrottleClickListener {
            switchTorch()
        }
        tvImportAlbum.setOnThrottleClickListener {
            doSelectPic()
        }

        tvRecords.setOnThrottleClickListener {
            Logger.viewClick("Page_ScanCode", BlockEnum.PHOTO_QA_RECORD.block)
            DRouter.build(LocalUrlConfig.LOCAL_URL_PHOTO_QA_RECORD).start()
        }

        // takePhoto runs on the main dispatcher; the picture callback later touches the UI only
        // through showPhoto, which posts to the UI thread.
        ivTakeAShot.setOnThrottleClickListener {
            launch(Dispatchers.Main, block = {
                takePhoto()
            })
        }

        tvReshot.setOnThrottleClickListener {
            try {
                enterPreviewMode()
            } catch (e: Exception) {
                Logger.i(TAG, e.message.toString())
            }
        }

        tvRotate.setOnThrottleClickListener {
            rotateImageview()
        }
        // Nothing happens until a photo exists; a user without a UID is sent to login, and
        // cropAndUpload runs only when the user is already logged in.
        ivConfirm.setOnThrottleClickListener {
            Logger.viewClick("Page_ScanCode", BlockEnum.PHOTO_SOLVE_SEND.block)
            launch(Dispatchers.Main, block = {
                if (sourceBitmap == null) {
                    return@launch
                }
                if (userCenter.getUIDSync() == null) {
                    userCenter.startLogin()
                } else {
                    cropAndUpload()
                }
            })
        }

        // The listener is created here but only enabled in onResume and disabled in onPause, so
        // buttons rotate only while the screen is visible.
        orientationListener = object : OrientationEventListener(this){
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                val targetAngle = this@ToolsCaptureActivity.calculateRotationAngle(orientation)

                // Only changes of bucket trigger animation; for example, readings of 90 and then
                // 100 both map to -90, so the second reading does nothing.
                if (targetAngle != lastTargetAngle) {
                    lastTargetAngle = targetAngle
                    // 更新所有按钮的角度
                    rotateButtons(targetAngle)
                }
            }
        }

        Logger.bindExposureTag(imageView, "page_photosolve_crop", "0")
    }

    /**
     * Hides the tab selector when the reported latest version equals this app's version name or
     * photo solving is off; in every other case the selector shows.
     */
    private fun checkNotShowAI() {
        val latestVersionInfo = VersionManager.latestVersionInfo.value as String?
        val isPhotoSolvingEnabled = ConfigKVPreferences.getBoolean("enablePhotoSolving", false)
        if (latestVersionInfo == AppInfo.getAppVersionName() || !isPhotoSolvingEnabled) {
            rlTabSelector.gone()
        } else {
            rlTabSelector.visible()
        }
    }

    /**
     * The photo currently under edit, either from the camera or the album; rotateImageview
     * replaces it, and the confirm button requires it to be non-null.
     */
    internal var sourceBitmap: Bitmap? = null

    /**
     * Each tap turns the photo 90 degrees counter-clockwise into a new bitmap; a 2000x1500 image
     * becomes 1500x2000, so the crop limits are recomputed from the newly displayed bounds.
     */
    private fun rotateImageview() {
        if (sourceBitmap == null) {
            return
        }  // 检查源图像是否为null

        // The negative angle gives counter-clockwise rotation in Android's Matrix convention.
        val matrix = Matrix().apply {
            postRotate(-90f)
        }

        sourceBitmap = Bitmap.createBitmap(
            sourceBitmap ?: return,
            0,
            0,
            sourceBitmap!!.width,
            sourceBitmap!!.height,
            matrix,
            true
        )
        imageView.setImageBitmap(sourceBitmap)
        val displayedRectF = ImageUtil.getDisplayedRectF(imageView) ?: return
        // 使用新的 Bitmap 尺寸更新 CropView 的限制矩形
        cropView.setLimitRect(displayedRectF)
    }

    /**
     * Uses the framing border's on-screen bounds as the default crop. Rotating the rect about its
     * centre and taking mapRect's axis-aligned bounds swaps width and height at ±90: a 350x150
     * rect at (0,0) becomes (100,-100,250,250).
     */
    private fun calculateRect() {
        val boarderViewRotation = boarderView.rotation
        val boarderViewRectF = RectF(
            boarderView.left.toFloat(),
            boarderView.top.toFloat(),
            boarderView.right.toFloat(),
            boarderView.bottom.toFloat()
        )
        val centerX = boarderViewRectF.centerX()
        val centerY = boarderViewRectF.centerY()

        val matrix = Matrix()
        // setRotate, not postRotate, so any earlier transform on this fresh matrix is replaced by
        // the border view's rotation.
        matrix.setRotate(boarderViewRotation, centerX, centerY)

        val rotatedRect = RectF(boarderViewRectF)
        matrix.mapRect(rotatedRect)
        cropView.setCropRect(rotatedRect)
    }

    /**
     * Silences the shutter and turns off flash before capture, then decodes the JPEG, corrects its
     * rotation, shows it for editing and restarts the preview, because the camera stops previewing
     * after takePicture.
     */
    internal fun takePhoto() {
        try {
            // A failure while setting parameters is only logged, and capture below is still
            // attempted.
            val parameters = bqcScanService.camera?.parameters
            parameters?.set("camera-sound-forced", "0")
            parameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            bqcScanService.camera?.parameters = parameters
            // 关闭快门声音
            bqcScanService.camera?.enableShutterSound(false)
        } catch (e: Exception) {
            try {
                Logger.i(TAG, e.message.toString())
            } catch (ex: Exception) {
                Logger.i(TAG, ex.message.toString())
                return
            }
        }
        try {
            // The third argument is the JPEG callback; the shutter and raw callbacks are left
            // null.
            bqcScanService.camera?.takePicture(null, null) { data, _ ->
                // 处理拍照得到的图片数据
                // data参数是一个字节数组，包含了拍照得到的图片数据
                try {
                    // Records the device orientation bucket at the moment of capture, taken from
                    // the orientation listener.
                    shotAngle = lastTargetAngle
                    val imageAngle = CameraUtil.calculateRotationAngle()
                    val options = BitmapFactory.Options()
                    // Decodes at half width and half height to cut memory; a 4000x3000 JPEG
                    // becomes 2000x1500.
                    options.inSampleSize = 2
                    val originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
                    val matrix = Matrix().apply {
                        postRotate(imageAngle.toFloat())  // 根据需要设置旋转角度
                    }
                    // filter=true smooths the resampling in the rotated copy; the rotation comes
                    // from CameraUtil so the stored bitmap is upright.
                    sourceBitmap =
                        Bitmap.createBitmap(
                            originalBitmap,
                            0,
                            0,
                            originalBitmap.width,
                            originalBitmap.height,
                            matrix,
                            true
                        )
                    showPhoto()
                    // Restarts the preview so the camera is live again when the user taps reshoot.
                    bqcScanService.camera.startPreview()
                } catch (e: Exception) {
                    Logger.i(TAG, e.message.toString())
                }
            }
        } catch (e: Exception) {
            Logger.i(TAG, e.message.toString())
        }
    }

    /**
     * Runs on the UI thread because takePhoto calls it from the camera callback and
     * onActivityResult calls it from a coroutine.
     */
    private fun showPhoto() {
        runOnUiThread {
            enterEditMode()
            Glide.with(this@ToolsCaptureActivity)
                .load(sourceBitmap)
                .into(imageView)
            // The limit rect comes from the bitmap fitted into CropView's fixed size, not from
            // imageView, since Glide may not have laid the image out yet; with no result, no crop
            // rect is set.
            val displayedRectF =
                ImageUtil.getDisplayedRectF(
                    sourceBitmap,
                    CropView.CropViewWidth,
                    CropView.CropViewHeight
                )
                    ?: return@runOnUiThread
            cropView.setLimitRect(displayedRectF)
            // 将计算出来的区域作为默认的裁剪区域
            calculateRect()
        }
    }

    /**
     * Orientation bucket stored by takePhoto at capture time; album imports leave it unchanged.
     */
    internal var shotAngle = 0F

    /**
     * Switches the photo tab from capture controls to crop controls; enterPreviewMode undoes each
     * of these visibility changes.
     */
    private fun enterEditMode() {
        imageView.visibility = View.VISIBLE
        tvReshot.visibility = View.VISIBLE
        tvRotate.visibility = View.VISIBLE
        tvImportAlbum.visibility = View.GONE
        ivTakeAShot.visibility = View.GONE
        tvRecords.visibility = View.GONE
        llTab.visibility = View.INVISIBLE
        tvEditTip.visibility = View.VISIBLE
        cropView.visibility = View.VISIBLE
        ivConfirm.visibility = View.VISIBLE
    }

    /**
     * Also clears the displayed image so the previous photo does not flash on the next edit.
     */
    private fun enterPreviewMode() {
        imageView.visibility = View.GONE
        tvReshot.visibility = View.GONE
        tvRotate.visibility = View.GONE
        tvImportAlbum.visibility = View.VISIBLE
        ivTakeAShot.visibility = View.VISIBLE
        tvRecords.visibility = View.VISIBLE
        llTab.visibility = View.VISIBLE
        tvEditTip.visibility = View.GONE
        cropView.visibility = View.GONE
        ivConfirm.visibility = View.GONE
        // sourceBitmap itself is kept, so the confirm button would still see the previous photo
        // until a new one replaces it.
        imageView.setImageBitmap(null)
    }

    companion object {
        /**
         * Request code for the album picker, matched in onActivityResult.
         */
        const val LOCAL_PICS_REQUEST = 2
        const val PREVIEW_PARAM = "previewParam"
        const val DX_DEBUGGER = "dx_debugger"
        const val ANIMATION_DURATION = 300
        /**
         * Reads the "debug.hwui.renderer" system property through reflection on
         * android.os.SystemProperties; the four caught reflection failures leave the value null
         * and return false.
         */
        fun isSkiaGlOpen(): Boolean {
            var systemVal: String? = null
            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java)
                systemVal = get.invoke(null, "debug.hwui.renderer") as String
            } catch (e: IllegalAccessException) {
                Logger.e("skiaGlUsedDetect", "IllegalAccessException error")
            } catch (e: InvocationTargetException) {
                Logger.e("skiaGlUsedDetect", "InvocationTargetException error")
            } catch (e: ClassNotFoundException) {
                Logger.e("skiaGlUsedDetect", "ClassNotFoundException error")
            } catch (e: NoSuchMethodException) {
                Logger.e("skiaGlUsedDetect", "NoSuchMethodException error")
            }
            // Returns true only for the exact value "skiagl"; an empty or missing property gives
            // false.
            if (!TextUtils.isEmpty(systemVal)) {
                return TextUtils.equals(systemVal, "skiagl")
            }
            return false
        }
    }

    /**
     * Rotates every registered view to the new angle over ANIMATION_DURATION ms, and resizes the
     * framing border to a landscape or portrait box.
     */
    private fun rotateButtons(targetAngle: Float) {
        for (view in rotateViews) {
            view.animate()
                .rotation(targetAngle)
                .setDuration(ANIMATION_DURATION.toLong())
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
        // Upright or upside-down uses the 350x150 dimens, and the ±90 buckets use 467x140.
        if (targetAngle == 0F || targetAngle == 180F) {
            transBoarderView(
                boarderView,
                Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_350).toInt(),
                Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_150).toInt()
            )
        } else {
            transBoarderView(
                boarderView,
                Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_467).toInt(),
                Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_140).toInt()
            )
        }
    }

    /**
     * Animates width and height together from the current size; at an animated value of 0.5, going
     * from 300 to 467 gives 300 + 167 * 0.5 = 383.5, truncated to 383.
     */
    private fun transBoarderView(target: View, targetWidth: Int, targetHeight: Int) {
        val startWidth = target.width
        val startHeight = target.height

        ValueAnimator.ofFloat(0F, 1F).apply {
            duration = ANIMATION_DURATION.toLong()
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                val value = animator.animatedValue as Float
                updateViewSize(
                    target,
                    (startWidth + (targetWidth - startWidth) * value).toInt(),
                    (startHeight + (targetHeight - startHeight) * value).toInt()
                )
            }
            start()
        }
    }

    /**
     * Reassigning layoutParams makes the view request a new layout; changing the fields alone
     * would not resize it.
     */
    private fun updateViewSize(target: View, width: Int, height: Int) {
        val layoutParams = target.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        target.layoutParams = layoutParams
    }

    /**
     * Last orientation bucket applied, so rotateButtons runs only on a change; it starts at 0,
     * which matches the upright layout.
     */
    private var lastTargetAngle = 0F

    /**
     * Syncs the torch button's background and icon with the service's current torch state;
     * onResume calls it so the button matches after returning to the screen.
     */
    private fun initTorch() {
        if (bqcScanService.isTorchOn) {
            ivTorch.setBackgroundResource(R.drawable.bg_circle_white)
            ivTorch.setImageResource(R.drawable.ic_torch_on)
        } else {
            ivTorch.setBackgroundResource(R.drawable.bg_circle_trans)
            ivTorch.setImageResource(R.drawable.ic_torch_off)
        }
    }

    /**
     * Flips the torch and then redraws from the state read back from the service, not from the
     * requested value.
     */
    private fun switchTorch() {
        bqcScanService.setTorch(!bqcScanService.isTorchOn)
        initTorch()
    }

    /**
     * Enables recognition and shows scan-only views, hiding the photo controls and border;
     * ivConfig returns only if a promotion image was configured.
     */
    private fun selectScan() {
        tab = "scan"
        scanHandler.enableScan()
        ivAlbum.visibility = View.VISIBLE
        mScanTopView.visibility = View.VISIBLE
        tvScan.background = getDrawable(com.tmall.campus.ui.R.drawable.bg_white_50)
        tvScan.setTextColor(Color.BLACK)
        tvShotForAnswer.background = null
        tvShotForAnswer.setTextColor(Color.WHITE)
        tvAiNotSel.visibility = View.VISIBLE
        tvAiSel.visibility = View.GONE
        llOp.visibility = View.GONE
        clAd.visibility = View.VISIBLE
        boarderView.visibility = View.GONE
        ivGif.visibility = View.GONE
        if (showIvConfig) {
            ivConfig.visible()
        }
        startScanAnim()
    }

    /**
     * Posted so the parent height is measured before the distance is computed.
     */
    private fun startScanAnim() {
        ivScan.post {
            ivScan.visibility = View.VISIBLE
            val parentView = ivScan.parent as? View ?: return@post
            val movableDistance = parentView.height
            scanAnimator?.cancel()
            // Moves the scan line from 0 to the parent height plus twice its own height so it
            // leaves the view fully; with a parent of 1000 and a line of 20 the end is 1040,
            // repeated every 3 s.
            scanAnimator = ObjectAnimator.ofFloat(ivScan, "translationY", 0f, movableDistance + ivScan.height.toFloat() * 2).apply {
                duration = 3000L
                interpolator = LinearInterpolator()
                repeatCount = ObjectAnimator.INFINITE
                start()
            }
        }
    }
    /**
     * Cancelling the animator leaves the line at its current translation, which is why it is also
     * hidden.
     */
    private fun stopScanAnim() {
        ivScan.visibility = View.GONE
        scanAnimator?.cancel()
    }
    private var scanAnimator: ObjectAnimator? = null
    private var showIvConfig = false

    /**
     * Stops recognition and the scan animation so the camera serves only photo capture, then shows
     * the capture controls and framing border.
     */
    private fun selectShotForAnswer() {
        tab = "photoSolve"
        scanHandler.disableScan()
        ivAlbum.visibility = View.GONE
        mScanTopView.visibility = View.GONE
        tvScan.background = null
        tvScan.setTextColor(Color.WHITE)
        tvShotForAnswer.background = getDrawable(com.tmall.campus.ui.R.drawable.bg_white_50)
        tvShotForAnswer.setTextColor(Color.BLACK)
        tvAiNotSel.visibility = View.GONE
        tvAiSel.visibility = View.VISIBLE
        llOp.visibility = View.VISIBLE
        clAd.visibility = View.GONE
        boarderView.visibility = View.VISIBLE
        ivConfig.gone()
        stopScanAnim()
    }

    /**
     * Shows the banner container only when an ad id is configured for the scan node; when the ad's
     * close callback runs, the container is hidden, and handleCloseStatus is also called when
     * isVip is true.
     */
    private fun showAd() {
        if (StringUtils.isBlank(
                CampusAd.getAdid(
                    AdNode.SCANBANNER.node,
                    AdConfigNode.SCANBANNER.programNode,
                    null,
                    null
                )
            )
        ) {
            flAdContainer.visibility = View.GONE
        } else {
            flAdContainer.visibility = View.VISIBLE
            CampusAd.showMixAd(
                this,
                flAdContainer,
                AdNode.SCANBANNER.node,
                AdConfigNode.SCANBANNER.programNode,
            ) { isVip ->
                if (isVip) {
                    ProgramConfigUtils.handleCloseStatus(
                        AdConfigNode.SCANBANNER.programNode,
                        null
                    )
                }
                flAdContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Binds the preview surface, registers engines and forces the current scan type, but only
     * after onParametersSetted; with a SurfaceView it also waits for surfaceCreated, so whichever
     * of the two arrives last completes the setup.
     */
    private fun configPreviewAndRecognitionEngine() {
        if (!mUseNewSurface) {
            if (bqcServiceSetup) {
                bqcScanService.setDisplay(mTextureView)
                cameraScanHandler?.onSurfaceViewAvailable()
                scanHandler.registerAllEngine()
                setScanType(mScanType, mEngineType, true)
            }
        } else {
            // Both conditions are needed because surface creation and camera parameters arrive
            // independently.
            if (bqcServiceSetup && mSurfaceHolder != null) {
                bqcScanService.setDisplay(mSurfaceView)
                cameraScanHandler?.onSurfaceViewAvailable()
                scanHandler.registerAllEngine()
                setScanType(mScanType, mEngineType, true)
            }
        }
    }

    private var albumRecognizing = false
    /**
     * Scanning is disabled while the type changes and re-enabled only when no album decode is in
     * progress and no result has been taken, so a switch cannot restart recognition after success.
     */
    private fun setScanType(scanType: ScanType, engineType: BQCCameraParam.MaEngineType, firstAutoStarted: Boolean) {
        // The third argument lets configPreviewAndRecognitionEngine force a reapply of the same
        // type when binding a new surface.
        if (!firstAutoStarted && mScanType == scanType) {
            return
        }
        scanHandler.disableScan()
        mScanType = scanType
        mEngineType = engineType
        scanHandler.setScanType(scanType, engineType)
        if (!albumRecognizing && !scanSuccess) {
            scanHandler.enableScan()
        }
    }

    /**
     * Service lifecycle callbacks; the ones that act return early while pauseOrResume is -1, so
     * late events after onPause do not touch the camera or the UI.
     */
    private val bqcCallback = object : BQCScanCallback {
        override fun onPreOpenCamera() {
        }

        override fun onCameraOpened() {
        }

        override fun onCameraReady() {
        }

        override fun onStartingPreview() {
        }

        // Sets the scan region and focus area once frames appear, because only then do the preview
        // views have real sizes.
        override fun onPreviewFrameShow() {
            if (pauseOrResume == -1) {
                return
            }
            if (!isFinishing) {
                runOnUiThread {
                    initScanRect()
                }
            }
        }

        override fun onSetEnable() {
        }

        override fun onCameraFrameRecognized(success: Boolean, timeConsumption: Long) {
        }

        override fun onEngineLoadSuccess() {
        }

        override fun onSurfaceUpdated() {
        }

        override fun onCameraClose() {
        }

        // Forwards surface availability to the camera handler, except after onPause.
        override fun onSurfaceAvaliable() {
            if (pauseOrResume == -1) {
                return
            }
            cameraScanHandler?.onSurfaceViewAvailable()
        }

        // Any camera error shows a dialog whose confirm button ends the screen through
        // onScanResult with an "UNKNOWN" type.
        override fun onError(error: BQCScanError) {
            if (pauseOrResume == -1) {
                return
            }
            if (!isFinishing) {
                runOnUiThread {
                    val message = getString(R.string.camera_open_error)
                    showAlertDialog(message)
                }
            }
        }

        // The camera is configured at this point: postcode is stored for release in onPause, and
        // setup is retried now that bqcServiceSetup is true.
        override fun onParametersSetted(pcode: Long) {
            if (!isFinishing) {
                runOnUiThread {
                    postcode = pcode
                    bqcServiceSetup = true
                    // 确认bqc 输入后再做一次surface 设置
                    configPreviewAndRecognitionEngine()
                }
            }
        }

        override fun onCameraAutoFocus(success: Boolean) {
        }

        override fun onCameraManualFocusResult(success: Boolean) {
        }

        override fun onCameraParametersSetFailed() {
        }

        override fun onOuterEnvDetected(lightOk: Boolean) {
        }
    }

    private val topViewCallback = object : ToolScanTopView.TopViewCallback {
        // Returns the torch state read back after toggling, so the top view shows what the service
        // actually applied.
        override fun turnTorch(): Boolean {
            val torchOn = bqcScanService.isTorchOn
            bqcScanService.setTorch(!torchOn)
            return bqcScanService.isTorchOn
        }

        override fun turnEnvDetection(on: Boolean) {
        }

        override fun selectPic() {
            doSelectPic()
        }

        /**
         * 在相册里的结果
         */
        override fun onAlbumResult(scanResult: MaScanResult?) {
            // Marks success before disabling recognition, so setScanType cannot re-enable scanning
            // while the result is processed.
            scanSuccess = true
            albumRecognizing = false
            scanHandler.disableScan()
            setScanResult(scanResult)
        }

        // While true, startPreview and setScanType leave recognition off so camera frames do not
        // compete with the album decode.
        override fun setOnAlbumRecognized(on: Boolean) {
            albumRecognizing = on
        }

        // Starts the camera only when the service has none open.
        override fun startPreview() {
            val camera = bqcScanService.camera
            if (camera == null) {
                autoStartScan()
            }
        }

        override fun stopPreview(clearSurface: Boolean) {
            realStopPreview()
        }

        override fun clearSurface() {
        }

        override fun scanSuccess() {
            scanSuccess = true
        }
    }

    /**
     * Registers the service callbacks and the context before opening the camera, since
     * onParametersSetted and the frame callbacks depend on both.
     */
    private fun autoStartScan() {
        cameraScanHandler?.init(this, bqcCallback)
        scanHandler.setContext(this, this)
        startPreview()
    }

    /**
     * Only the SCAN_MA type gets a callback, and every other type receives null.
     */
    override fun makeScanResultCallback(type: ScanType): BQCScanEngine.EngineCallback? {
        return if (type === ScanType.SCAN_MA) {
            object : MaScanCallbackWithDecodeInfoSupport {
                override fun onGetMaProportion(proportion: Float) {
                    mScanTopView.onGetMaProportion(proportion)
                }

                /**
                 * Ignores results that arrive while the activity is finishing or destroyed;
                 * otherwise it marks success and stops recognition before handling only the first
                 * code.
                 */
                override fun onResultMa(scanResult: MultiMaScanResult) {
                    if (!isFinishing && !isDestroyed) {
                        scanSuccess = true
                        scanHandler.disableScan()
                        setScanResult(scanResult)
                    }
                }

                override fun onGetAvgGray(grayValue: Int) {
                    mScanTopView.onGetAvgGray(grayValue)
                }

                override fun onGetWhetherFrameBlur(
                    globalStd: Float,
                    localStd: Float,
                    whetherBlur: Boolean
                ) {
                }

                override fun onGetRecognizeStage(stage: Int) {
                }

                override fun onGetMaProportionAndSource(proportion: Float, source: Int) {
                }
            }
        } else null
    }

    /**
     * Merges the two callback interfaces so one anonymous object can receive both results and
     * decode info.
     */
    interface MaScanCallbackWithDecodeInfoSupport : MaScanCallback, IOnMaSDKDecodeInfo


    /**
     * Opens the camera with frame callbacks enabled; recognition stays off while an album image is
     * being decoded.
     */
    private fun startPreview() {
        val controlParams = initCameraControlParams()
        controlParams["key_support_frame_callback"] = "yes"
        cameraScanHandler?.configAndOpenCamera(controlParams)
        if (!albumRecognizing) {
            bqcScanService.setScanEnable(true)
        }
    }

    /**
     * Returns a new mutable map on each call so startPreview can add keys without sharing state.
     */
    private fun initCameraControlParams(): MutableMap<String, Any> {
        val controlParams = mutableMapOf<String, Any>(
            "support_picture_size" to "no",
            "enable_compatible" to "no",
            "merge_camera_param" to ",,,,yes,,yes,c_picture,,",
        )
        return controlParams
    }

    /**
     * Closes the camera and stops recognition; onPause follows it with release, and the top view's
     * stopPreview with nothing more.
     */
    private fun realStopPreview() {
        Logger.i(TAG, "Real stop preview called ! ")
        cameraScanHandler?.closeCamera()
        scanHandler.disableScan()
    }

    /**
     * Lets recognition resume after a result that setScanResult chose to skip; it clears
     * scanSuccess so setScanType may enable scanning again.
     */
    fun restartScan() {
        scanHandler.enableScan()
        scanSuccess = false
    }

    /**
     * 0 before the first resume, 1 while resumed and -1 after onPause; the service callbacks check
     * it for -1.
     */
    var pauseOrResume = 0
    var scanSuccess = false
    /**
     * Computes the scan rect once from the first preview size it sees and reuses it on every later
     * frame; region and focus area are pushed to the service on every call.
     */
    private fun initScanRect() {
        var previewWidth: Int
        var previewHeight: Int
        if (!mUseNewSurface) {
            previewWidth = mTextureView.width
            previewHeight = mTextureView.height
        } else {
            previewWidth = mSurfaceView.width
            previewHeight = mSurfaceView.height
        }
        mScanTopView.onStartScan()
        if (scanRect == null) {
            scanRect = mScanTopView.getScanRect(bqcScanService.camera, previewWidth, previewHeight)
            val cropWidth = mScanTopView.getCropWidth()
            Log.d(TAG, "cropWidth: $cropWidth")
        }

        bqcScanService.setScanRegion(scanRect)
        val scanRegion = mScanTopView.getScanRegion()
        bqcScanService.setFocusArea(scanRegion)

    }

    private var orientationListener: OrientationEventListener? = null

    /**
     * Syncs the torch icon and enables orientation tracking, then starts the camera only when
     * permission is granted; a missing permission leads to at most one guide dialog or one system
     * request per activity instance.
     */
    override fun onResume() {
        super.onResume()
        initTorch()
        pauseOrResume = 1
        orientationListener?.apply {
            if (canDetectOrientation()) {
                enable()
            }
        }
        val cameraPermissionState = RTPermissions.getPermissionState(this, cameraPermission)
        if (cameraPermissionState == PermissionState.ALLOWED) {
            resumeInner()
        } else {
            val fromCourseSchedule = "course" == intent.getStringExtra("from")
            // DENY shows a dialog leading to app settings, since a system request would not
            // appear; the content text changes when the launch came from "course".
            if (!isCameraRequested && cameraPermissionState == PermissionState.DENY) {
                val title = Resource.getString(com.tmall.campus.permission.R.string.camera_scan_guide_title)
                val content = if (fromCourseSchedule) {
                    Resource.getString(com.tmall.campus.permission.R.string.camera_scan_guide_content)
                } else {
                    Resource.getString(com.tmall.campus.permission.R.string.permission_camera_content)
                }
                showPermissionGuideDialog(title, content)
                isCameraRequested = true
            } else if (!isCameraRequested) {
                val message = Resource.getString(com.tmall.campus.permission.R.string.camera_permission_tip)
                // The camera starts only if the user grants; isCameraRequested is set in the
                // callback whatever the answer.
                RTPermissions.requestPermissions(PermissionManager.cameraPermissions, message, if (fromCourseSchedule) PermissionScene.IMPORT_COURSE_SCAN else null) {
                    if (it) {
                        resumeInner()
                    }
                    isCameraRequested = true
                }
            }
        }
    }

    /**
     * Confirming opens the app settings screen; cancelling just closes the dialog.
     */
    private fun showPermissionGuideDialog(title: String, content: String) {
        val positiveText = Resource.getString(com.tmall.campus.ui.R.string.dialog_confirm)
        val negativeText = Resource.getString(com.tmall.campus.ui.R.string.dialog_cancel)
        val argsDialog = NormalConfirmDialog.newInstance(title, content, positiveText, negativeText)
        argsDialog.setOnDismissListener { isConfirm ->
            if (isConfirm) {
                JumpPathUtils.openSettings(this)
            }
        }
        argsDialog.show(supportFragmentManager, null)
    }

    /**
     * Skips the camera start once a result has been taken; start failures are printed and the
     * screen stays open.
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
     * Marks the screen paused first so late service callbacks bail out, then stops recognition,
     * closes and releases the camera with the stored postcode, and resets the handler for the next
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        Log.e(TAG, "Pause activity !")
        pauseOrResume = -1
        firstAutoStarted = false
        scanHandler.disableScan()
        realStopPreview()
        cameraScanHandler?.release(postcode)
        scanHandler.reset()
        orientationListener?.disable()
    }

    /**
     * Tears down in reverse of onCreate: handler, animator, service, top view, zoom operator and
     * executor. It then reports to the launching caller through the manager chosen by processType.
     */
    override fun onDestroy() {
        super.onDestroy()
        scanHandler.disableScan()
        scanHandler.removeContext()
        scanHandler.destroy()
        scanAnimator?.cancel()
        bqcScanService.serviceOut(null)
        mScanTopView.detachActivity()
        autoZoomOperator?.clearActivity()
        ScanExecutor.close()
        if (processType == "mega") {
            intent?.let {
                MegaCallbackManager.setCallbackResult(it, null)
            }
        } else {
            intent?.let {
                WVCallbackManager.callbackError(it, "HY_FAILED", "User canceled")
            }
        }
    }

    /**
     * A null data intent, such as a cancelled picker, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        // In the scan tab the top view decodes the picked image; in the photo tab the image is
        // loaded in a coroutine and shown for cropping.
        if (requestCode == LOCAL_PICS_REQUEST) {
            data.data?.let { uri ->
                if (tab == "scan") {
                    mScanTopView.onPictureSelected(uri)
                } else if (tab == "photoSolve"){
                    launch {
                        sourceBitmap = ImageUtils.uri2Bitmap(this@ToolsCaptureActivity, uri)
                        showPhoto()
                    }
                }
            }
        }
    }


    private var needNoAction = false
    private var processType: String? = null

    /**
     * The positive button ends the screen with an "UNKNOWN" type and empty result.
     */
    private fun showAlertDialog(msg: String) {
        val alertDialog = AlertDialog.Builder(this).setMessage(msg).setPositiveButton(
            getString(R.string.scancode_confirm)
        ) { _: DialogInterface?, _: Int -> onScanResult("UNKNOWN", "") }
        alertDialog.show()
    }

    /**
     * Opens the picker when storage access is granted; DENY shows the settings guide, and any
     * other state requests album access and opens the picker only on a grant.
     */
    private fun doSelectPic() {
        val storagePermissionState = RTPermissions.getPermissionState(this, storagePermission)
        if (storagePermissionState == PermissionState.ALLOWED) {
            openAlbum()
        } else if (storagePermissionState == PermissionState.DENY) {
            val title = Resource.getString(com.tmall.campus.permission.R.string.storage_guide_title)
            val message = Resource.getString(com.tmall.campus.permission.R.string.permission_album_content)
            showPermissionGuideDialog(title, message)
        } else {
            RTPermissions.requestAlbum {
                if (it) {
                    openAlbum()
                }
            }
        }
    }

    /**
     * Result returns to onActivityResult under LOCAL_PICS_REQUEST.
     */
    private fun openAlbum() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("image/*")
        startActivityForResult(intent, LOCAL_PICS_REQUEST)
    }

    /**
     * Takes only the first code of a multi-result, or the text of a single MaScanResult; null
     * gives an empty code with type "UNKNOWN". The torch is turned off first in every case.
     */
    private fun setScanResult(scanResult: BQCScanResult?) {
        var scanCode: String? = ""
        var scanResultCopy = "UNKNOWN"
        bqcScanService.setTorch(false)
        try {
            // 只取第一个识别结果
            if (scanResult == null) {
                scanCode = ""
            } else if (scanResult is MultiMaScanResult && scanResult.maScanResults.size > 0) {
                val result = scanResult.maScanResults.get(0)
                scanResultCopy = result.type.toString()
                scanCode = result.text
                Logger.d(TAG, "扫码结果为：$scanCode", "scancode")
            } else if (scanResult is MaScanResult) {
                scanResultCopy = scanResult.type.toString()
                scanCode = scanResult.text
            }
        } catch (e: Exception) {
            Logger.e(TAG, e.message.toString())
        }
        // If the configured "rescan_regex" matches the whole code, scanning restarts and the
        // screen stays open; an invalid pattern counts as no match.
        val reScanRegex: String = ConfigUtils.readStringConfig("rescan_regex", "")
        if (scanCode != null) {
            val match = try {
                Regex(reScanRegex).matches(scanCode)
            } catch (e: Exception) {
                false
            }
            if (match) {
                Logger.info("scan", "rescan", scanCode)
                restartScan()
                return
            }
        }

        // A null text from the engine is passed on as an empty string.
        onScanResult(scanResultCopy, scanCode ?: "")
    }

    /**
     * Runs on the UI thread: plays the sound, notifies the global listener, then either returns
     * the text to the caller or acts on it. It finishes the activity in both cases.
     */
    private fun onScanResult(type: String, scanResult: String) {
        runOnUiThread {
            scanHandler.shootSound()
            if (ScanEngine.getOnScanResultListener() != null) {
                ScanEngine.getOnScanResultListener().scanResult(type, scanResult)
            }
            // processType "mega" sends the text through MegaCallbackManager and any other value
            // through WVCallbackManager.
            if (needNoAction) {
                // do not handle scan result
                intent?.let {
                    if (processType == "mega") {
                        MegaCallbackManager.setCallbackResult(it, scanResult)
                    } else {
                        WVCallbackManager.setCallbackResult(it, scanResult)
                    }
                }
            } else {
                executeScanAction(scanResult)
            }
            finish()
        }
    }

    /**
     * Tries handlers in a fixed order, and the first one that claims the text wins: debug and
     * preview links, then QR login, then the local URL mapping. Unmapped text shows a toast, and
     * any exception is only logged.
     */
    private fun executeScanAction(result: String) {
        try {
            if (processDx(result)) {
                return
            }
            if (startWithScanPCCodeUrl(result)) {
                return
            }
            val scanLocalUrl = LocalUrlConfig.handleScanResult(result)
            if (scanLocalUrl.isNullOrBlank()) {
                Logger.info("scan", "miss", result)
                ToastUtils.showToast(Resource.getString(R.string.not_support_url), Gravity.CENTER)
                return
            }
            navigator?.openPage(this, Uri.parse(scanLocalUrl))
            Logger.info("scan", "result", result)
        } catch (e: Exception) {
            Logger.info("scan", "miss", result, e.message.toString())
        }
    }

    /**
     * Returns true whenever the link has a non-empty "dx_debugger" or "previewParam" query value,
     * even when no preview is launched. Text that Uri cannot query, such as an opaque URI, throws
     * and returns false.
     */
    private fun processDx(result: String): Boolean {
        try {
            var isDynamicxAction = false
            val uri = Uri.parse(result)
            // The debugger class is found by reflection, so a build without it throws here and the
            // Throwable handler returns false.
            if (!TextUtils.isEmpty(uri.getQueryParameter(DX_DEBUGGER))) {
                isDynamicxAction = true
                val devtoolsClass =
                    Class.forName("com.taobao.android.dinamicx.devtools.DevtoolsInitializer")
                val launchMethod =
                    devtoolsClass.getMethod("launch", Context::class.java, String::class.java)
                launchMethod.invoke(null, AppInfo.getAppContext(), result)
            } else if (!TextUtils.isEmpty(uri.getQueryParameter(PREVIEW_PARAM))) {
                isDynamicxAction = true
                val previewParam = uri.getQueryParameter(PREVIEW_PARAM)
                if (previewParam != null) {
                    if (previewParam.contains("templateMock=")) {
                        // Takes everything after the first '='; a value of "templateMock=abc"
                        // yields "abc".
                        val url = previewParam.substring(previewParam.indexOf('=') + 1)
                        Logger.i(TAG,"templateMock:$url", "tmall_campus")
                        val request =
                            DRouter.build("/dx/dxPreview")
                                .putExtra("previewUrl", url)
                        request.start(this)
                    }
                }
            }
            return isDynamicxAction
        } catch (e: Throwable) {
            Logger.info("scan", "miss", result, e.message.toString())
        }
        return false
    }

    /**
     * Handles the code only when the user service exists and recognises it as a QR login URL;
     * otherwise the next handler gets it.
     */
    private fun startWithScanPCCodeUrl(result: String): Boolean {
        if (service == null) return false
        if (service.isQRLoginUrl(result)) {
            service.qrLogin(this, result)
            return true
        }
        return false
    }

    /**
     * Hands zoom stepping to the AutoZoomOperator, starting from zoom with a second argument of 0.
     */
    fun startContinueZoom(zoom: Int) {
        autoZoomOperator?.startAutoZoom(zoom, 0)
    }

    fun setZoom(zoom: Int) {
        bqcScanService.setZoom(zoom)
    }

    fun revertZoom() {
        bqcScanService.setZoom(Int.MIN_VALUE)
    }

    /**
     * Notifies the listener with "onBackPressed" and returns RESULT_CANCELED with an "UNKNOWN"
     * type and an empty code before the default back handling.
     */
    override fun onBackPressed() {
        if (ScanEngine.getOnScanResultListener() != null) {
            ScanEngine.getOnScanResultListener().scanResult("onBackPressed", "")
        }
        val intent = Intent()
        intent.putExtra("type", "UNKNOWN")
        intent.putExtra("scanCode", "")
        setResult(RESULT_CANCELED, intent)
        super.onBackPressed()
    }

    /**
     * Maps sensor degrees to four buckets: 90 gives -90, 180 gives 180, 270 gives 90, and 0 to 45
     * or 315 to 359 give 0.
     */
    fun calculateRotationAngle(orientationDegrees: Int): Float {
        return when (orientationDegrees) {
            in 46..134 -> -90F // 轻微左倾
            in 135..225 -> 180F // 倒置
            in 226..314 -> 90F // 轻微右倾
            else -> 0F // 正常或接近正常
        }
    }
}
