/*
 * Screen where the user picks one photo for a chosen AI portrait style, uploads it, gets a face
 * recognized and then starts generation. The style and the total use count arrive as Intent extras
 * set by start, are read in initData and copied into AIPhotoManager. Each step asks AIPhotoManager
 * for a new AIPhotoMakingState through updateProcessState, while the screen itself changes only in
 * onProcessChanged, the OnAIPhotoMakeListener callback this activity registers in initView and
 * removes in onDestroy. currentState, selectedPhoto and residualTimes are shared between the click
 * handlers, the upload coroutine and that callback.
 */
package com.tmall.campus.community.portrait.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.portrait.AIPhotoManager
import com.tmall.campus.community.portrait.AIPhotoUtils
import com.tmall.campus.community.portrait.OnAIPhotoMakeListener
import com.tmall.campus.community.portrait.bean.AIPhotoMakingState
import com.tmall.campus.community.portrait.bean.InspirationResource.AIPhotoStyle
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.photoselector.PhotoSelector
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers

/**
 * AI写真上传页面
 */
class MakeAIPhotoActivity : BaseActivity(), OnAIPhotoMakeListener {
    companion object {
        const val KEY_STYLE = "portrait_style"
        const val KEY_TOTAL_USE_TIME = "total_generate_times"
        /**
         * The total count travels as a string and is parsed back with toIntOrNull in initData, so
         * a non-numeric value becomes null; the style goes in as a Parcelable extra.
         */
        fun start(context: Context, totalUseTimes: String, style: AIPhotoStyle) {
            val intent = Intent(context, MakeAIPhotoActivity::class.java)
            intent.putExtra(KEY_TOTAL_USE_TIME, totalUseTimes)
            intent.putExtra(KEY_STYLE, style)
            context.startActivity(intent)
        }
    }

    private lateinit var titleBar: CampusTitleBar
    private lateinit var ivPortrait: ImageView
    private lateinit var button: ConstraintLayout
    private lateinit var tvRetry: TextView
    private lateinit var ivLoading: ImageView
    private lateinit var tvButton: TextView
    private lateinit var tvBtnCorner: TextView
    private lateinit var maskView: View //加载过程中的mask
    private lateinit var ivScanLoading: ImageView
    private val viewModel: PortraitViewModel by lazy {
        ViewModelProvider(this)[PortraitViewModel::class.java]
    }
    /**
     * Set only by the residualTime observer, so it stays null until the request made in startWork
     * returns.
     */
    private var residualTimes: Int? = null //剩余使用次数
    private var totalUseTimes: Int? = null //总使用次数
    /**
     * Last state delivered to onProcessChanged; onButtonClicked and onBackPressed branch on it,
     * and it is null before the first callback.
     */
    private var currentState: AIPhotoMakingState? = null
    /**
     * Local path of the compressed photo chosen in toSelectPic; uploadAndRecognize reads it, and
     * showGuideGif and beforeExit clear it.
     */
    private var selectedPhoto: String? = null
    private lateinit var groupAgreement: Group
    private lateinit var cbCheckedAgree: CheckBox

    private var aiPhotoStyle: AIPhotoStyle? = null


    override fun getTrackPageName(): String {
        return "page_upload_photos"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_make_portrait
    }

    override fun initData() {
        super.initData()
        totalUseTimes = intent.getStringExtra(KEY_TOTAL_USE_TIME)?.toIntOrNull()
        aiPhotoStyle = intent.getParcelableExtra(KEY_STYLE)
        AIPhotoManager.currentStyleId = aiPhotoStyle?.id
        AIPhotoManager.totalUseTimes = totalUseTimes
    }

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)

        titleBar = findViewById(R.id.title_bar)
        ivPortrait = findViewById(R.id.iv_portrait)
        button = findViewById(R.id.cl_button)
        ivLoading = findViewById(R.id.iv_loading)
        tvButton = findViewById(R.id.tv_button)
        tvBtnCorner = findViewById(R.id.tv_button_corner)
        groupAgreement = findViewById(R.id.group_agreement)
        cbCheckedAgree = findViewById(R.id.cb_ai_agreement)
        maskView = findViewById(R.id.view_mask)
        ivScanLoading = findViewById(R.id.iv_scan_loading)
        tvRetry = findViewById(R.id.tv_reupload)
        // Registered before the INITIALIZED request below, so this activity is already a listener
        // when that first state is set.
        AIPhotoManager.addPortraitListener(this)
        updateProcessState(AIPhotoMakingState.INITIALIZED)

        registerListeners()
        observeDataChange()
    }

    private fun registerListeners() {
        button.setOnThrottleClickListener {
            onButtonClicked()
        }
        tvRetry.setOnThrottleClickListener {
            toSelectPic()
        }
    }

    private fun observeDataChange() {
        // remainingDayUseTimes is a string; a null result or a non-numeric value stores null both
        // in the field and under the residual_generate_times key.
        viewModel.residualTime.observe(this) {
            residualTimes = it?.remainingDayUseTimes?.toIntOrNull()
            KVPreferences.put("residual_generate_times", residualTimes)
        }
    }

    /**
     * Only INITIALIZED, PHOTO_UPLOAD_FAILED and PHOTO_UPLOAD_SUCCESS react; while uploading, the
     * button is also disabled in onProcessChanged.
     */
    private fun onButtonClicked() {
        when (currentState) {
            AIPhotoMakingState.INITIALIZED,
            AIPhotoMakingState.PHOTO_UPLOAD_FAILED -> {
                //没有照片上传或者上传失败 弹出相册
                Logger.viewClick(getTrackPageName(), BlockEnum.UPLOAD_PHOTO.block, aiPhotoStyle?.title?.let {
                    UTDataUtil.getArgsData(null, it)
                })
                toSelectPic()
            }
            AIPhotoMakingState.PHOTO_UPLOAD_SUCCESS -> {
                Logger.viewClick(getTrackPageName(), BlockEnum.GENERATE_AI_BUTTON.block, aiPhotoStyle?.title?.let {
                    UTDataUtil.getArgsData(null, it)
                })
                //上传成功 点击生成AI写真
                onGenerateClick()
            }
            else -> {}
        }
    }

    /**
     * Runs on the main coroutine: returns quietly when no photo comes back, otherwise verifies and
     * compresses only photos[0]. Only a non-blank compressed path is kept, shown in ivPortrait and
     * followed by PHOTO_UPLOADING, whose branch in onProcessChanged starts uploadAndRecognize.
     */
    private fun toSelectPic() {
        launch(Dispatchers.Main) {
            val photos = PostUtils.openCameraAndGallery(1, this@MakeAIPhotoActivity)
            if (photos.isEmpty()) return@launch
            val file = PhotoSelector.verifyAndCompressFile(this@MakeAIPhotoActivity, photos[0], true)
            file?.filePath?.takeIf { it.isNotBlank() }?.let {
                selectedPhoto = it
                ivPortrait.setImageBitmap(BitmapFactory.decodeFile(it))
                updateProcessState(AIPhotoMakingState.PHOTO_UPLOADING)
            }
        }
    }

    private fun updateProcessState(state: AIPhotoMakingState) {
        AIPhotoManager.updatePortraitState(state)
    }

    override fun onProcessChanged(state: AIPhotoMakingState) {
        // Every state first re-enables the button; PHOTO_UPLOADING then disables it again so a
        // second tap cannot start another upload while one is running.
        currentState = state
        button.isEnabled = true
        when (state) {
            AIPhotoMakingState.INITIALIZED -> {
                // Clears the making data held by AIPhotoManager and restores the style background,
                // dropping any chosen photo.
                AIPhotoManager.clearPortraitMakingData()
                showGuideGif()
                tvRetry.gone()
                tvButton.text = Resource.getString(R.string.portrait_upload_photo)
                hideUploadLoading()
            }
            AIPhotoMakingState.PHOTO_UPLOADING -> {
                button.isEnabled = false
                tvRetry.gone()
                tvButton.text = Resource.getString(R.string.portrait_photo_uploading)
                showUploadLoading()
                // The upload starts from here, so each move into PHOTO_UPLOADING launches one
                // upload of selectedPhoto.
                uploadAndRecognize()
            }
            // The retry link stays hidden and the main button, now showing the failure text, opens
            // the picker again through onButtonClicked; showGuideGif also discards the chosen
            // photo.
            AIPhotoMakingState.PHOTO_UPLOAD_FAILED -> {
                tvRetry.gone()
                hideUploadLoading()
                showGuideGif()
                tvButton.text = Resource.getString(R.string.portrait_upload_failed)
            }
            AIPhotoMakingState.PHOTO_UPLOAD_SUCCESS -> {
                hideUploadLoading()
                tvButton.text = Resource.getString(R.string.portrait_generate)
                tvBtnCorner.visible()
                tvRetry.visible()
                // Corner label: when totalUseTimes equals residualTimes nothing has been used yet,
                // so total 3 and residual 3 shows the daily-count text; total 3 and residual 1
                // shows the remaining-count text with 1. If the counts differ and residualTimes is
                // null, the label keeps its previous text.
                aiPhotoStyle?.apply {
                    //使用次数文案
                    if (totalUseTimes == residualTimes) {
                        //首次上传
                        tvBtnCorner.text = Resource.getString(R.string.portrait_day_can_usetimes, residualTimes.toString()) //x天x次
                    } else {
                        //非首次上传
                        residualTimes?.let {
                            tvBtnCorner.text = Resource.getString(R.string.portrait_day_residual_usetimes, it.toString()) //还剩x次
                        }
                    }
                }
            }
            AIPhotoMakingState.PORTRAIT_GENERATING -> {
                tvRetry.visible()
                hideUploadLoading()
                // When the generating dialog is dismissed, it starts AIPhotoListActivity and this
                // activity finishes, which leads to onDestroy and beforeExit.
                val generatingDialog = GenerateAIPhotoDialog()
                generatingDialog.onDismissListener = {
                    generatingDialog.startActivity(Intent(this, AIPhotoListActivity::class.java))
                    finish()
                }
                generatingDialog.show(supportFragmentManager, null)

            }
            else -> {

            }
        }
    }

    private fun showUploadLoading() {
        ivLoading.visible()
        maskView.visible()
        ivScanLoading.visible()
        // ivLoading spins with the shared loading animation at constant speed through the linear
        // interpolator.
        val rotateAnimation = AnimationUtils.loadAnimation(this, com.tmall.campus.ui.R.anim.anim_loading)
        val lin = LinearInterpolator()
        rotateAnimation.interpolator = lin
        ivLoading.animation = rotateAnimation
        // The scan image moves from its place down by 90% of its parent's height over 2500 ms,
        // then back, repeating until hideUploadLoading clears it.
        val animation =
                TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.9f).apply {
                    duration = 2500
                    repeatCount = Animation.INFINITE
                    repeatMode = Animation.REVERSE
                }
        ivScanLoading.startAnimation(animation)
    }

    /**
     * Two steps in order: upload selectedPhoto, then recognize a face on the returned path. A null
     * or blank path, or a null recognition result, leads to PHOTO_UPLOAD_FAILED, and the
     * recognition message is toasted only in the second case.
     */
    private fun uploadAndRecognize() {
        launch(Dispatchers.Main) {
            val path = viewModel.doUpload(selectedPhoto)
            if (path.isNullOrBlank()) {
                updateProcessState(AIPhotoMakingState.PHOTO_UPLOAD_FAILED)
                return@launch
            }
            val (msg, recognizeResult) = viewModel.recognizeFace(path)
            if (recognizeResult == null) {
                updateProcessState(AIPhotoMakingState.PHOTO_UPLOAD_FAILED)
                msg?.let { ToastUtils.showToast(it) }
                return@launch
            }
            // Only after both steps succeed are the uploaded path and the recognized gender stored
            // on AIPhotoManager, ahead of PHOTO_UPLOAD_SUCCESS.
            AIPhotoManager.currentPicOssKey = path
            AIPhotoManager.currentGender = recognizeResult.gender
            ToastUtils.showToast(Resource.getString(R.string.portrait_upload_success))
            updateProcessState(AIPhotoMakingState.PHOTO_UPLOAD_SUCCESS)
        }
    }

    private fun hideUploadLoading() {
        // Clearing both animations before hiding ends the endless scan repeat; this runs in
        // several states and in beforeExit, also when no loading is showing.
        ivScanLoading.animation = null
        ivLoading.animation = null
        ivScanLoading.gone()
        ivLoading.gone()
        maskView.gone()
    }

    private fun showGuideGif() {
        // Resets the preview: drops the chosen photo, sets the title from the style and loads
        // backgroundGif, else backgroundImage; with neither, ivPortrait stays empty.
        selectedPhoto = null
        ivPortrait.setImageBitmap(null)
        aiPhotoStyle?.apply {
            title?.let { titleBar.setTitle(it) }
            if (!backgroundGif.isNullOrBlank()) {
                //背景Gif
                ivPortrait.load(backgroundGif)

            } else if (!backgroundImage.isNullOrBlank()) {
                //背景图片
                ivPortrait.load(backgroundImage)
            }
        }

    }


    private fun onGenerateClick() {
        // If the agreement is not yet checked, the dialog must be accepted first; acceptance
        // stores ai_agreement_confirmed, then a null or non-positive residualTimes shows the
        // exhausted toast instead of creating a task, so 0 remaining stops here and 2 remaining
        // goes on. If the agreement was already checked, the task is created at once without the
        // count check.
        if(!AIPhotoUtils.hasCheckedAgreement()){
            val agreementDialog = AIAgreementDialog()
            agreementDialog.onActionListener = {
                if(it){
                    KVPreferences.put("ai_agreement_confirmed", true)
                    if (residualTimes == null || residualTimes!! <= 0) {
                        ToastUtils.showToast(Resource.getString(R.string.ai_generate_count_exhaust))
                    } else {
                        // With aiPhotoStyle null nothing happens after acceptance.
                        aiPhotoStyle?.let {_ ->
                            AIPhotoManager.createTask()
                            updateProcessState(AIPhotoMakingState.PORTRAIT_GENERATING)
                        }
                    }
                }
            }
            agreementDialog.show(supportFragmentManager, null)
        }else{
            AIPhotoManager.createTask()
            updateProcessState(AIPhotoMakingState.PORTRAIT_GENERATING)
        }

    }

    /**
     * The remaining count is requested only when the style id parses as an Int; otherwise
     * residualTimes stays null.
     */
    override fun startWork() {
        launch(Dispatchers.Main) {
            aiPhotoStyle?.id?.toIntOrNull()?.let {
                viewModel.getResidualTimes(it)
            }
        }
    }


    /**
     * Leaving from INITIALIZED or PHOTO_UPLOAD_FAILED needs no confirmation; in any other state, a
     * null currentState included, a dialog asks first and the activity goes back only when its
     * dismiss callback receives false.
     */
    override fun onBackPressed() {
        if (currentState != AIPhotoMakingState.INITIALIZED && currentState != AIPhotoMakingState.PHOTO_UPLOAD_FAILED) {
            val confirmDialog = NormalConfirmDialog.newInstance(Resource.getString(R.string.ai_common_title),
                Resource.getString(R.string.portrait_second_confirm_content),
                Resource.getString(R.string.portrait_second_confirm_confirm),
                Resource.getString(R.string.portrait_second_confirm_cancel)
            )
            confirmDialog.setOnDismissListener { b -> if (!b) super.onBackPressed() }
            confirmDialog.show(supportFragmentManager, null)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Called from onDestroy before super: stops the loading animations, releases the preview
     * bitmap and unregisters from AIPhotoManager, pairing with addPortraitListener in initView.
     */
    private fun beforeExit() {
        //回收资源
        hideUploadLoading()
        selectedPhoto = null
        ivPortrait.setImageBitmap(null)
        AIPhotoManager.removePortraitListener()
    }

    override fun onDestroy() {
        beforeExit()
        super.onDestroy()
    }

}
