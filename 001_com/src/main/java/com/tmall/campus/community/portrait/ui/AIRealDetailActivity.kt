/*
 * Shows one AI portrait result, a generated photo with an optional style frame laid over it, and
 * lets the user save it to the gallery or carry it into the post publisher. The detail first
 * arrives as JSON in the launching intent and is drawn at once. It is redrawn from PostViewModel
 * whenever a fetched record serialises differently from that JSON. Save and share both rebuild the
 * two images inside a duplicate FrameLayout, wait briefly, and render that container into a
 * screen-wide Bitmap. Saving writes the bitmap to MediaStore, adding nickname and campus
 * watermarks only when remote config allows; sharing writes a merge file and passes its path to
 * the publish route.
 */
package com.tmall.campus.community.portrait.ui

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Build
import android.provider.MediaStore
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.DynamicDrawableSpan
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSON
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.tmall.campus.community.R
import com.tmall.campus.community.margin12
import com.tmall.campus.community.margin36
import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource.AIPhotoDetailInfo
import com.tmall.campus.community.portrait.utils.AIPhotoDownloadUtils
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.widget.CenterImageSpan
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.MD5Utils
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * AI写真详情页面
 */
@Router(path = "/aiPortrait/detail")
class AIRealDetailActivity : BaseActivity() {

    companion object {
        /**
         * Remote config key read in initData; the default is false, so watermarks stay off unless
         * config turns them on.
         */
        const val ENABLE_AI_WATERMARK = "enable_ai_watermark"

        /**
         * The extras go under "id" and "jsonData", the keys initData reads back. A null taskId
         * means startWork requests no refresh, and null jsonData means nothing is drawn until a
         * refresh arrives.
         */
        fun start(context: Context, taskId: String?, jsonData: String?) {
            val intent = Intent(context, AIRealDetailActivity::class.java)
            intent.putExtra("id", taskId)
            intent.putExtra("jsonData", jsonData)
            context.startActivity(intent)
        }
    }

    private val ivBack by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val ivAiReal by lazy { findViewById<ImageView>(R.id.iv_ai_real) }
    private val ivAiMark by lazy { findViewById<ImageView>(R.id.iv_ai_mark) }
    private val tvTitle by lazy { findViewById<TextView>(R.id.tv_title) }
    private val flSaveAlbum by lazy { findViewById<FrameLayout>(R.id.fl_save_album) }
    private val flShareCommunity by lazy { findViewById<FrameLayout>(R.id.fl_share_community) }
    private val flPhotoDuplicate by lazy { findViewById<FrameLayout>(R.id.fl_photo_duplicate) }

    /**
     * Horizontal inset applied on both sides of the photo. The content width is screen width minus
     * twice this; for example, 1080 − 2·100 = 880 px if offset were 100.
     */
    private var offset = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_37_5).toInt()

    private val viewModel by lazy {
        ViewModelProvider(this)[PostViewModel::class.java]
    }

    /**
     * Recomputed on every updateView as generated width divided by frame width, or null when there
     * is no frame.
     */
    private var scaleFactor: Float? = null
    private var taskId: String? = null
    private var jsonData: String? = null
    /**
     * The detail currently shown. The sizing helpers read this field rather than a parameter, so
     * it must be assigned before updateView runs, as registerDataChange does.
     */
    private var data: AIPhotoDetailInfo? = null

    /**
     * Storage permissions whose state decides, in checkPermission, whether to save directly, ask
     * again or send the user to settings.
     */
    private val permission = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Set while saveImageWithWatermark is running so that repeated taps on the save button are
     * ignored.
     */
    private var isProcessing = false
    /**
     * Holds the share coroutine; shareToCommunity treats a non-null value as a share already in
     * progress.
     */
    private var routeJob: Job? = null

    private var isShowWatermark: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_post_ai_real_detail
    }

    override fun getTrackPageName(): String? {
        return null
    }

    /**
     * A malformed jsonData leaves data null, because getAIRealDetailInfo returns null instead of
     * throwing.
     */
    override fun initData() {
        taskId = intent?.getStringExtra("id")
        jsonData = intent?.getStringExtra("jsonData")
        data = jsonData?.let { getAIRealDetailInfo(it) }
        // 控制是否展示水印
        isShowWatermark = ConfigUtils.readBoolConfig(ENABLE_AI_WATERMARK, false)
    }

    /**
     * Any parse exception is printed and turned into null, so a bad extra never crashes the page.
     */
    private fun getAIRealDetailInfo(jsonData: String): AIPhotoDetailInfo? {
        return try {
            JSON.parseObject(jsonData, AIPhotoDetailInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Draws the intent's cached detail first, so initData must have parsed it by now; the fetched
     * version can replace it later through the observer.
     */
    override fun initView() {
        data?.let { updateView(it) }
        setStatusBar()
        initListener()
        registerDataChange()
    }

    private fun registerDataChange() {
        // Handles the result of the fetch started in startWork; the callback runs on the main
        // dispatcher because it touches views.
        viewModel.aiRealDetailLiveData.observe(this) { res ->
            launch(Dispatchers.Main) {
                res ?: return@launch
                if (res.isSuccessful) {
                    res.data ?: return@launch
                    res.data?.myTask?.let {
                        // Redraws only when the fresh task serialises differently from the intent
                        // JSON. jsonData is never updated, so each later response that differs
                        // also redraws.
                        if (JSON.toJSONString(it) != jsonData) {
                            data = it
                            updateView(it)
                        }
                    }
                } else {
                    // On failure the server message, if any, is toasted and the current view is
                    // left unchanged.
                    res.message?.let { ToastUtils.showToast(message = it) }
                }
            }
        }
    }

    /**
     * A blank styleTitle keeps whatever title the layout already shows. The scale is recalculated
     * before sizing because both read the current data.
     */
    private fun updateView(data: AIPhotoDetailInfo) {
        if (data.styleTitle.isNullOrBlank().not()) {
            tvTitle.text = data.styleTitle
        }
        scaleFactor = calculateScaleFactor()
        handlePhotoView(data, ivAiReal, ivAiMark)
    }

    /**
     * Example: generate width 1000 and frame width 800 give 1.25. A missing frame, or either width
     * absent or not numeric, gives null.
     */
    private fun calculateScaleFactor(): Float? {
        return try {
            if (!isExistMark()) return null
            val generateImageWidth = data?.generateImageWidth?.toFloatOrNull()
            val markWidth = data?.styleMaskImageWidth?.toFloatOrNull()
            generateImageWidth?.let { d ->
                markWidth?.let { d / it }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Also reused by createFlPhotoDuplicate on fresh views, so the on-screen copy and the rendered
     * copy get identical sizes. The frame is sized before loading; the generated view is sized
     * even when its URL is null.
     */
    private fun handlePhotoView(data: AIPhotoDetailInfo, originalImage: ImageView, markImage: ImageView) {
        if (data.styleMaskImage.isNullOrBlank().not()) {
            updateImageWH(markImage, true)
            markImage.load(data.styleMaskImage)
        }
        data.generateImage?.let { originalImage.load(it) }
        updateImageWH(originalImage)
        if (data.styleMaskImage.isNullOrBlank().not()) markImage.visible() else markImage.gone()
    }

    /**
     * When the size pair is null (missing or non-numeric dimensions), layoutParams are left
     * untouched and the view keeps its layout size.
     */
    private fun updateImageWH(imageView: ImageView, isMark: Boolean = false) {
        val pair = if (isMark) getMarkImageWH() else getGenerateImageWH()
        val (generateImageWidth, generateImageHeight) = pair ?: return
        val params = imageView.layoutParams
        params.width = generateImageWidth
        params.height = generateImageHeight
        imageView.layoutParams = params
    }

    /**
     * With a frame, the photo is widened so the frame fits the content width. Example: content
     * width 880, frame width 800, photo 1000×1500 → ceil(880/800·1000) = 1100 wide and
     * 1100/1000·1500 = 1650 high. Without a frame, the width is 880 and the height is 1320.
     */
    private fun getGenerateImageWH(): Pair<Int, Int>? {
        try {
            val generateImageWidth = data?.generateImageWidth?.toFloatOrNull()
            val generateImageHeight = data?.generateImageHeight?.toFloatOrNull()
            val markImageWidth = data?.styleMaskImageWidth?.toFloatOrNull()
            return if (generateImageWidth != null && generateImageHeight != null) {
                val width = DeviceUtils.getScreenWidth() - offset * 2
                val newWidth =
                    if (isExistMark() && markImageWidth != null) ceil(width / markImageWidth * generateImageWidth).toInt()
                    else width
                val newHeight = (newWidth / generateImageWidth * generateImageHeight).toInt()
                Pair(newWidth, newHeight)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * The frame always takes the content width and keeps its aspect ratio. Example: width 880 with
     * an 800×1200 frame → 880×1320.
     */
    private fun getMarkImageWH(): Pair<Int, Int>? {
        try {
            val markImageWidth = data?.styleMaskImageWidth?.toFloatOrNull()
            val markImageHeight = data?.styleMaskImageHeight?.toFloatOrNull()
            return if (markImageWidth != null && markImageHeight != null) {
                val width = DeviceUtils.getScreenWidth() - offset * 2
                val newHeight = (width / markImageWidth * markImageHeight).toInt()
                Pair(width, newHeight)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * A frame exists only when styleMaskImage is non-blank; an empty or whitespace URL counts as
     * no frame.
     */
    private fun isExistMark(): Boolean {
        return data?.styleMaskImage.isNullOrBlank().not()
    }

    override fun startWork() {
        // The encrypted device id and the taskId must both be non-null, otherwise no fetch is made
        // and only the intent data is shown.
        launch(Dispatchers.Main) {
            DecryptUtil.encryptUserId(AppInfo.getUtdid())?.let {
                taskId?.let { taskId -> viewModel.getAIRealDetail(it, taskId) }
            }
        }
    }

    /**
     * Both action buttons log a click with the current data as arguments; the arguments are null
     * when no detail has been parsed yet.
     */
    private fun initListener() {
        ivBack.setOnThrottleClickListener {
            finish()
        }
        flSaveAlbum.setOnThrottleClickListener {
            Logger.viewClick(
                pageName = "page_AI_photo_detail",
                viewName = BlockEnum.SAVE_BUTTON.block,
                args = data?.let { UTDataUtil.getArgsData(null, it) }
            )
            checkPermission()
        }
        flShareCommunity.setOnThrottleClickListener {
            Logger.viewClick(
                pageName = "page_AI_photo_detail",
                viewName = BlockEnum.SHARE_BUTTON.block,
                args = data?.let { UTDataUtil.getArgsData(null, it) }
            )
            data?.let { shareToCommunity(it) }
        }
    }

    private fun setStatusBar() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    private fun shareToCommunity(data: AIPhotoDetailInfo) {
        // While a share is in progress, routeJob stays set and further taps are ignored; it is
        // reset on failure, so the user can retry the share.
        if (routeJob != null) return
        routeJob = launch(Dispatchers.Main) {
            try {
                // With no generated image there is nothing to render, so the guard is released at
                // once and a later tap can retry.
                if (data.generateImage == null) {
                    routeJob = null
                    return@launch
                }
                createFlPhotoDuplicate(data)
                // The 100 ms delay gives the freshly added views a layout pass, and their images a
                // chance to load, before the container is drawn into a bitmap.
                flPhotoDuplicate.postDelayed({
                    val bitmap = createBitmapWithMark()
                    if (bitmap != null && saveBitmapToFile(bitmap, data.generateImage)) {
                        // This path must match the name saveBitmapToFile writes: merge_ plus the
                        // MD5 of the same generateImage string.
                        val mergeImagePath = "${AIPhotoDownloadUtils.AI_REAL_PATH}/merge_${MD5Utils.md5(data.generateImage)}"
                        DRouter.build("/publish/post")
                            .putExtra("aiPhotoStyleId", data.styleId)
                            .putExtra("photoPath", mergeImagePath)
                            .putExtra("loginRequired", true)
                            .start(this@AIRealDetailActivity)
                        // The detail page closes once the publisher is started, so routeJob is
                        // never reset on the success path.
                        finish()
                    } else {
                        routeJob = null
                        ToastUtils.showToast(message = "图片分享失败，请稍后重试！")
                    }
                }, 100)
            } catch (e: Exception) {
                routeJob = null
                withContext(Dispatchers.Main) {
                    ToastUtils.showToast(message = "图片分享失败，请稍后重试！")
                }
            }
        }
    }

    /**
     * ALLOWED saves immediately. DENY shows the settings dialog. Any other state asks through
     * RTPermissions and saves only if the user grants.
     */
    private fun checkPermission() {
        when (RTPermissions.getPermissionState(this, permission)) {
            PermissionState.ALLOWED -> {
                data?.let {
                    saveImageWithWatermark(it)
                }
            }
            PermissionState.DENY -> {
                showPermissionDialog()
            }
            else -> {
                RTPermissions.requestAlbum {
                    if (it) {
                        data?.let { d -> saveImageWithWatermark(d) }
                    } else {
                        ToastUtils.showToast(message = "权限申请失败")
                    }
                }
            }
        }
    }

    private fun showPermissionDialog() {
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(com.tmall.campus.ui.R.string.album_permission_title),
            Resource.getString(com.tmall.campus.ui.R.string.album_permission_content)
        )
        // The dismiss listener receives whether the user confirmed; only a confirmation opens the
        // app's settings screen.
        dialog.setOnDismissListener { confirm ->
            if (confirm) JumpPathUtils.openSettings(this)
        }
        dialog.show(supportFragmentManager, null)
    }

    /**
     * This save path passes isWatermark = true, so watermarks appear here, subject to the config
     * flag.
     */
    private fun saveImageWithWatermark(data: AIPhotoDetailInfo) {
        if (isProcessing) return
        isProcessing = true
        launch(Dispatchers.Main) {
            try {
                createFlPhotoDuplicate(data)
                // The same 100 ms delay as in sharing, so the duplicate views can be laid out
                // before rendering.
                flPhotoDuplicate.postDelayed({
                    val bitmap = createBitmapWithMark(true)
                    if (bitmap != null) {
                        saveBitmapToAlbum(this@AIRealDetailActivity, bitmap)
                        ToastUtils.showToast(message = "保存成功")
                    } else {
                        ToastUtils.showToast(message = "保存失败，请稍后重试！")
                    }
                }, 100)
            } catch (e: Exception) {
                ToastUtils.showToast(message = "保存失败，请稍后重试！")
            } finally {
                isProcessing = false
            }
        }
    }

    /**
     * Images are cached under the MD5 of their URL. On a miss it downloads and then decodes that
     * same path, so it returns a bitmap only if the download produced a file under that name;
     * otherwise decodeFile yields null.
     */
    private suspend fun getImageBitmap(url: String): Bitmap? {
        val imagePath = "${AIPhotoDownloadUtils.AI_REAL_PATH}/${MD5Utils.md5(url)}"
        return if (File(imagePath).exists()) {
            BitmapFactory.decodeFile(imagePath)
        } else {
            AIPhotoDownloadUtils.downloadImage(url, AIPhotoDownloadUtils.AI_REAL_PATH)
            BitmapFactory.decodeFile(imagePath)
        }
    }

    /**
     * Any previous copies are removed first, so repeated saves or shares never stack views. The
     * frame view is added second, so it draws above the photo. Both views are centred, so a photo
     * wider than the frame overhangs it evenly.
     */
    private fun createFlPhotoDuplicate(data: AIPhotoDetailInfo) {
        flPhotoDuplicate.removeAllViews()
        val aiRealImage = ImageView(this).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            }
            scaleType = ImageView.ScaleType.FIT_XY
        }
        val markImage = ImageView(this).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            }
            scaleType = ImageView.ScaleType.FIT_XY
        }
        flPhotoDuplicate.addView(aiRealImage)
        flPhotoDuplicate.addView(markImage)
        handlePhotoView(data, aiRealImage, markImage)
    }

    /**
     * The container is scaled to exactly screen width. Example: screen 1080 and container
     * 1100×1650 give a scale of about 0.982 and a height of about 1620, capped at screen height,
     * which crops the bottom of taller content.
     */
    private fun createBitmapWithMark(isWatermark: Boolean = false): Bitmap? {
        val screenWidth = DeviceUtils.getScreenWidth()
        val screenHeight = DeviceUtils.getScreenHeight()
        val generateImageScale = screenWidth.toFloat().div(flPhotoDuplicate.width)
        var height = flPhotoDuplicate.height * generateImageScale
        if (height > screenHeight) {
            height = screenHeight.toFloat()
        }
        val resultBitmap = Bitmap.createBitmap(screenWidth, height.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        canvas.drawColor(Color.TRANSPARENT)
        val matrix = Matrix()
        matrix.preScale(generateImageScale, generateImageScale)
        matrix.postTranslate(0f, 0f)
        canvas.concat(matrix)
        flPhotoDuplicate.draw(canvas)
        // Sharing calls this without isWatermark, so shared images never carry watermarks even
        // when the config flag is on.
        if (isShowWatermark && isWatermark) {
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                textSize = 28f
                setShadowLayer(2f, 0f, 2f, Resource.getColor(R.color.ai_real_watermark_shadow))
            }
            drawNikeWatermarks(paint, canvas, resultBitmap)
            drawCampusWatermarks(paint, canvas, resultBitmap)
        }
        return resultBitmap
    }

    /**
     * Every existing file in the AI photo folder is deleted first, including images cached there
     * by getImageBitmap, so only the latest merge file remains. The bitmap is recycled whether or
     * not writing succeeds, so callers must not use it afterwards.
     */
    private fun saveBitmapToFile(bitmap: Bitmap, fileName: String?): Boolean {
        val dir = File(AIPhotoDownloadUtils.AI_REAL_PATH)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        deleteFile(dir)
        val file = File(dir, "merge_${MD5Utils.md5(fileName.orEmpty())}")
        try {
            FileOutputStream(file).apply {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, this)
                flush()
                close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            bitmap.recycle()
        }
        return true
    }

    /**
     * Only direct children are deleted; failures are printed and ignored, and a missing folder
     * yields null from listFiles, so nothing happens.
     */
    private fun deleteFile(file: File) {
        try {
            file.listFiles()?.forEach {
                it.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The leading space is the placeholder that the icon span replaces. The block is right-aligned
     * by subtracting text and icon widths plus margin12, and placed margin36 above the bottom, so
     * it sits over the nickname line.
     */
    private fun drawCampusWatermarks(paint: TextPaint, canvas: Canvas, resultBitmap: Bitmap) {
        val campusWatermark = Resource.getString(R.string.ai_real_campus_watermark)
        // 绘制图片，icon + 文字
        val spannableString = SpannableString(" $campusWatermark")
        val span = CenterImageSpan(this, R.drawable.ic_ai_real_campus_watermark, DynamicDrawableSpan.ALIGN_BASELINE)
        spannableString.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val layout = StaticLayout(spannableString, paint, resultBitmap.width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
        val campusWatermarkWidth = paint.measureText(campusWatermark)
        canvas.save()
        canvas.translate(resultBitmap.width - campusWatermarkWidth - span.drawable.intrinsicWidth - margin12, resultBitmap.height.toFloat() - margin36)
        layout.draw(canvas)
        canvas.restore()
    }

    /**
     * The nickname is drawn right-aligned, with its baseline margin12 above the bottom edge, below
     * the campus block.
     */
    private fun drawNikeWatermarks(paint: TextPaint, canvas: Canvas, resultBitmap: Bitmap) {
        val nickName = "@${UserCenter.getNickName()}"
        val nickNameWidth = paint.measureText(nickName)
        canvas.drawText(nickName, resultBitmap.width - nickNameWidth - margin12, resultBitmap.height.toFloat() - margin12, paint)
    }

    /**
     * The millisecond timestamp keeps display names distinct between saves. On Android Q and later
     * the row is inserted as pending in Pictures and marked not pending only after the bytes are
     * written, so a partial file stays hidden from other apps. A null insert result skips writing
     * entirely.
     */
    private fun saveBitmapToAlbum(context: Context, bitmap: Bitmap) {
        val timestamp = System.currentTimeMillis()
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "ai_real_image_$timestamp.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures")
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }
        val contentUri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        contentUri?.let {
            context.contentResolver.openOutputStream(it)?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                context.contentResolver.update(it, contentValues, null, null)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        routeJob = null
    }
}
