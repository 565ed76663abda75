/*
 * Shows a card with the user's avatar, nickname, today's date and a randomly chosen background,
 * and lets the user save that card as an image. initView binds the views and fills them through
 * updateUI. The share button captures clShotArea as a bitmap, writes it to a cache file, passes
 * the result to onDismissListener and closes the dialog. The close button only dismisses and does
 * not call the listener.
 */
package com.tmall.campus.community.community.ui

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.community.R
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.ScreenshotUtils
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.TimeUtils

/**
 * 分享认证信息截图dialog
 */
class ShareAuthInfoDialog : BaseDialogFragment() {
    lateinit var tvShare: TextView
    lateinit var ivAvatar: ImageView // 头像
    lateinit var tvNickName: TextView // 昵称
    lateinit var tvTime: TextView // 时间
    lateinit var ivBg: ImageView//背景图
    lateinit var ivClose: ImageView
    lateinit var clShotArea: ConstraintLayout
    /**
     * Gets (true, uri) when the image was saved, or (true, null) when saving returned null; it is
     * not called when the dialog is closed with the close button.
     */
    var onDismissListener: ((result: Boolean, uri: String?) -> Unit)? = null

    /**
     * updateUI picks one of these at random; index 0 is paired with white nickname text, and the
     * others with dark text.
     */
    private val bgResList = listOf(
        R.drawable.ic_bg_share_auth_1,
        R.drawable.ic_bg_share_auth_2,
        R.drawable.ic_bg_share_auth_3,
    )

    override fun getDialogLayoutId() = R.layout.dialog_share_auth_info
    override fun canCancelableOutside() = true

    /**
     * updateUI reads the lateinit views, so every findViewById call must come before it.
     */
    override fun initView() {
        val root = rootView
        tvShare = root.findViewById(R.id.tv_share)
        ivAvatar = root.findViewById(R.id.iv_avatar)
        tvNickName = root.findViewById(R.id.tv_nick_name)
        tvTime = root.findViewById(R.id.tv_auth_time)
        ivBg = root.findViewById(R.id.iv_bg)
        ivClose = root.findViewById(R.id.iv_close)
        clShotArea = root.findViewById(R.id.cl_shot_area)
        updateUI()
        tvShare.setOnThrottleClickListener {
            val uri =
                ScreenshotUtils.getViewBitmap(clShotArea).let { bit ->
                    FileUtils.saveBitmapToCacheFile(
                        bit,
                        "viewShot_" + TimeUtils.formatTimestamp(
                            System.currentTimeMillis(),
                            "yyyyMMddHHmmss"
                        )
                    )
                }

            // Both branches pass true; only the uri tells whether a file was saved.
            if (uri != null) {
                onDismissListener?.invoke(true, uri)
            } else {
                onDismissListener?.invoke(true, null)
            }
            dismiss()
        }
        ivClose.setOnThrottleClickListener {
            dismiss()
        }
    }

    //更新UI
    fun updateUI(){
        // Falls back to the default avatar when the stored URL is null or blank; if that is also
        // null, the avatar view is left unchanged.
        val avatarUrl = if (!UserCenter.getAvatarUrl().isNullOrBlank()) UserCenter.getAvatarUrl() else UserCenter.getDefaultAvatar()
        avatarUrl?.let {
            ivAvatar.load(
                it,
                placeHolder = com.tmall.campus.ui.R.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(
                    Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_1), Color.WHITE
                )
            )
        }

        tvNickName.text = UserCenter.getNickName()
        //随机背景
        val bgIndex = bgResList.indices.random()
        ivBg.setImageResource(bgResList[bgIndex])
        //设置文字颜色
        tvNickName.setTextColor(
            Resource.getColor(if (bgIndex == 0) R.color.white else com.tmall.campus.ui.R.color.color_191919)
        )
        //设置时间
        tvTime.text = TimeUtils.formatTimestamp(System.currentTimeMillis(), "yyyy.MM.dd")
    }

}
