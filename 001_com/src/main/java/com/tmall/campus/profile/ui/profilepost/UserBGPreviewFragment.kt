/*
 * Shows a user's background image in a full-screen preview and optionally lets the user replace
 * it. When the change button is clicked, a new picture is cropped at a 25:16 ratio. The preview
 * activity is then finished, and the upload continues in a coroutine scoped to the app context.
 * The upload sends the file to storage, passes the returned object key to the profile API, and
 * broadcasts a UserBackgroundUpdateEvent with the new URL. Any failure shows a toast instead. The
 * companion's preview builds the preview screen and injects this fragment with the edit flag.
 */
package com.tmall.campus.profile.ui.profilepost

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.luck.picture.lib.basic.PictureSelector
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.ResponseException
import com.tmall.campus.apicenter.handleResponseException
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.fileuploader.FileUploader
import com.tmall.campus.photoselector.GlideEngine
import com.tmall.campus.photoselector.PhotoPreviewUtil
import com.tmall.campus.photoselector.PhotoSelector
import com.tmall.campus.photoselector.previewphoto.CustomPreviewFragment
import com.tmall.campus.profile.api.ProfileApiService
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers

class UserBGPreviewFragment : CustomPreviewFragment() {
    private lateinit var changeBgBtn: FrameLayout
    /**
     * Stays nullable because onCreate reads it from arguments, which may be absent.
     */
    private var showEdit: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Becomes null when no arguments were set.
        showEdit = arguments?.getBoolean(KEY_SHOW_EDIT)

        activity?.let {
            StatusBarUtil.setTranslucentStatus(it)
            StatusBarUtil.setStatusBarDarkTheme(it, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changeBgBtn = view.findViewById(com.tmall.campus.profile.R.id.change_bg_btn)

        // Only an explicit true shows the button; both false and null hide it.
        if (showEdit == true) {
            changeBgBtn.visible()
        } else {
            changeBgBtn.gone()
        }

        changeBgBtn.setOnThrottleClickListener {
            launch(Dispatchers.Main) {
                onChangeBackground()
            }
        }

        titleBar.gone()
    }

    private suspend fun onChangeBackground() {
        // Null if the fragment is detached; otherwise yields the cropped picture's path, or empty
        // when cancelled.
        val croppedImage = activity?.let { PhotoSelector.cropPic(it, X_RATIO, Y_RATIO) }
        if (croppedImage?.isNotEmpty() == true) {
            // The activity closes before uploading, so the upload runs in the app-context scope;
            // the toast is then the only failure feedback.
            activity?.finish()

            AppInfo.appContext.launch {
                val isSuccess = uploadBackgroundImage(croppedImage)
                if (!isSuccess) {
                    ToastUtils.showToast(
                        Resource.getString(com.tmall.campus.profile.R.string.user_bg_update_error)
                    )

                }
            }
        }
    }

    private suspend fun uploadBackgroundImage(croppedImage: String): Boolean {
        // Returns true only when both the storage upload and the server update succeed and the
        // server reports a non-empty image.
        return try {
            // 先上传OSS
            val ossResult = FileUploader.upload(croppedImage, true, true, DIR_USER_BACKGROUND)
            // A null upload result skips the API call and falls through to false.
            ossResult?.let { uploadResult ->
                // 然后上传服务端
                val objectKey = uploadResult.objectKey
                if (objectKey.isNullOrEmpty()) {
                    return false
                }

                // execute() runs the request synchronously inside this coroutine.
                val response =
                    APICenter.get().create(ProfileApiService::class.java).updateUserBackground(
                        objectKey
                    )?.execute()

                val result = response?.body()
                // The event is sent only with a non-empty URL, so listeners never receive a blank
                // background.
                if (result?.backgroundImage != null && result.backgroundImage.isNotEmpty() == true) {
                    val event = UserBackgroundUpdateEvent(
                        result.backgroundImage
                    )
                    LiveEventBus.send(event, false)
                    return true
                }
            }

            false
        } catch (e: ResponseException) {
            e.handleResponseException("FAIL_SERV_BACKGROUND_IMAGE_CRO_ERROR")
            false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun getResourceId(): Int {
        return com.tmall.campus.profile.R.layout.fragment_user_background
    }

    companion object {
        const val KEY_SHOW_EDIT = "showEdit"
        /**
         * Crop aspect ratio width 25 to height 16; for example, a width of 1000 px gives a height
         * of 640 px.
         */
        private const val X_RATIO = 25F
        private const val Y_RATIO = 16F
        /**
         * Directory passed to FileUploader for storing background images.
         */
        private const val DIR_USER_BACKGROUND = "user/post/background"

        /**
         * Opens a single-image preview; showEdit defaults to true, so the change button appears
         * unless the caller disables it.
         */
        fun preview(
            context: Context,
            imageUrl: String,
            resizeUrlList: List<String>? = null,
            showEdit: Boolean = true
        ) {
            val localMediaList =
                PhotoPreviewUtil.getLocalMediaList(listOf(imageUrl), resizeUrlList)

            PictureSelector.create(context)
                .openPreview()
                .isPreviewFullScreenMode(false)
                .setImageEngine(GlideEngine.createGlideEngine()) // 设置加载引擎
                .setInjectActivityPreviewFragment {
                    // The injected fragment carries showEdit through its arguments, which onCreate
                    // reads back.
                    UserBGPreviewFragment().apply {
                        arguments = Bundle().apply {
                            // 是否显示更换背景入口
                            putBoolean(KEY_SHOW_EDIT, showEdit)
                        }
                    }
                }
                .startActivityPreview(0, false, localMediaList)
        }
    }
}
