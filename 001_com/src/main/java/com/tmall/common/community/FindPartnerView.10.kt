package com.tmall.common.community

import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.taobao.orange.util.MD5Util
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.ui.util.CommunityFirstLikeUtil
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.ui.widget.community.CommunityResManager
import com.tmall.campus.ui.widget.community.PostPhotoAdapter
import com.tmall.campus.ui.widget.dialog.PAGAnimationDialog
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.NetworkUtils
import org.libpag.PAGView

class FindPartnerView : LinearLayout {

    lateinit var ivLike: ImageView
    lateinit var tvLike: TextView
    lateinit var pagLike: PAGView
    lateinit var tvAiContent: TextView
    lateinit var tvAiRealContent: TextView
    lateinit var llFlowerGuide: View
    lateinit var rvPhoto: RecyclerView

    var pageName: String? = null
    var onChatListener: ((PostInfo) -> Unit)? = null
    var onLikePostListener: ((String, Boolean) -> Unit)? = null

    var data: PostInfo? = null

    var isPaidGoodsPost: Boolean = false

    var supportFragmentManager: FragmentManager? = null

    /**
     * 视频播放器关联的Adapter
     */
    var adapter: PostPhotoAdapter? = null

    /**
     * Ignored while the like animation is playing, so repeated taps cannot toggle the state or
     * fire the listener twice mid-animation.
     */
    fun likePost(data: PostInfo) {
        if (pagLike.isPlaying) {
            return
        }

        // 已点赞，取消点赞
        if (data.isPraise?.toBooleanStrictOrNull() == true) {
            pagLike.gone()
            ivLike.visible()

            // 取消点赞：点赞数-1
            val countStr = handlePraiseCount(data.praiseCount, false)
            // Kept for parity with the add branch; on removal handlePraiseCount already returns
            // the label when the result would be zero.
            tvLike.text = if (countStr == "0") Resource.getString(R.string.post_like) else countStr
            ivLike.setImageResource(R.drawable.ic_like)
            tvLike.setTextColor(Resource.getColor(R.color.color_666666))
            data.id?.let { postId -> onLikePostListener?.invoke(postId, false) }
            data.showFlowerGuideByLike = false
            processFlowerGuide()
        } else {
            // 没有点赞，添加点赞
            VibratorUtil.thumbUpVibration()
            val img = data.themeInfo?.spLikeImg?.url
            val hex = data.themeInfo?.likeTxtColor?.hex

            // 使用缓存中的Pag资源
            if (img.isNullOrBlank()) {
                playLikePag(data)
            } else {
                // Cached theme images are stored under the MD5 of their URL, so the same hash is
                // used for lookup.
                val md5 = MD5Util.md5(img)
                val find = FileUtils.findFile(CommunityResManager.COMMUNITY_RESOURCE_PATH, md5)
                if (find != null) {
                    pagLike.gone()
                    ivLike.visible()
                    ivLike.load(find)
                    // With a cached theme image there is no animation, so the listener fires at
                    // once; on the animated path it fires from onAnimationEnd.
                    data.id?.let { postId -> onLikePostListener?.invoke(postId, true) }
                } else {
                    playLikePag(data)
                }
            }
            if (hex.isNullOrBlank()) {
                tvLike.setTextColor(Resource.getColor(R.color.color_FF485E))
            } else {
                tvLike.setTextColor(Resource.safeParseColor(hex))
            }

            // 点赞：点赞数+1
            val countStr = handlePraiseCount(data.praiseCount, true)
            tvLike.text = if (countStr == "0") Resource.getString(R.string.post_like) else countStr

            data.showFlowerGuideByLike = true
            processFlowerGuide()

            // 进行全屏点赞动画播放
            showFullScreenPraise(data)
        }
    }

    /**
     * Each call adds a new listener without removing earlier ones.
     */
    fun playLikePag(data: PostInfo) {
        // Set on a normal end so that a later cancel does not hide the icon again.
        var isSuccess = false
        ivLike.invisible()
        pagLike.visible()
        // The liked icon is set while still invisible, so it is already in place when the
        // animation ends and the icon is shown again.
        ivLike.setImageResource(R.drawable.ic_liked)
        pagLike.addListener(object : PAGView.PAGViewListener {
            override fun onAnimationCancel(pagView: PAGView?) {
                if (!isSuccess) {
                    pagLike.gone()
                    ivLike.visible()
                }
            }

            override fun onAnimationEnd(pagView: PAGView?) {
                isSuccess = true
                pagLike.gone()
                ivLike.visible()
                // The like is reported only after the animation finishes; a cancelled animation
                // never reports it, and a post without an id is not reported.
                onLikePostListener?.invoke(data.id ?: return, true)
            }

            override fun onAnimationRepeat(pagView: PAGView?) {}
            override fun onAnimationStart(pagView: PAGView?) {}
            override fun onAnimationUpdate(pagView: PAGView?) {}
        })
        pagLike.path = "assets://pag/small_post_like.pag"
        pagLike.repeatCount = 1
        pagLike.safePlay()
    }

    /**
     * Returns the count to show after a like toggle. A blank, "0" or non-numeric count is treated
     * as 0, so adding gives "1". Removing at 1 or below returns the "like" label instead of "0";
     * for example "5" with isAdd false gives "4".
     */
    fun handlePraiseCount(count: String?, isAdd: Boolean): String {
        var countNum = 0L
        if (!count.isNullOrBlank() && count != "0") {
            countNum = count.toLongOrNull() ?: 0L
        }
        return if (isAdd) {
            (countNum + 1L).toString()
        } else {
            if (countNum <= 1L) {
                Resource.getString(R.string.post_like)
            } else {
                (countNum - 1L).toString()
            }
        }
    }

    fun doChat(data: PostInfo) {
        pageName?.also {
            Logger.viewClick(
                it, BlockEnum.COMMUNITY_ITEM_CHAT.block, UTDataUtil.getArgsData(null, data)
            )
        }
        onChatListener?.invoke(data)
    }

    /**
     * The guide is never shown on paid goods posts. It shows only when the post is known not to be
     * the viewer's own; a null or unparsable isOneself hides it.
     */
    fun processFlowerGuide() {
        if (isPaidGoodsPost) {
            return
        }
        val shouldShow = (data?.showFlowerGuideByHuhu == true) || (data?.showFlowerGuideByLike == true)
        if (shouldShow && data?.isOneself?.toBooleanStrictOrNull() == false) {
            llFlowerGuide.visible()
        } else {
            llFlowerGuide.gone()
        }
    }

    fun updateTextViewGradient() {
        val gradientColors = intArrayOf(
            Resource.getColor(R.color.ct_post_ai_start),
            Resource.getColor(R.color.ct_post_ai_center),
            Resource.getColor(R.color.ct_post_ai_end)
        )
        val gradientPositions = floatArrayOf(0.0f, 0.5f, 1.0f)
        applyGradient(tvAiContent, gradientColors, gradientPositions)

        val gradientRealColors = intArrayOf(
            Resource.getColor(R.color.ct_ai_real_start),
            Resource.getColor(R.color.ct_ai_real_end)
        )
        val gradientRealPositions = floatArrayOf(0.0f, 1.0f)
        applyGradient(tvAiRealContent, gradientRealColors, gradientRealPositions)
    }

    /**
     * The gradient spans the measured width of the current text, so it must be reapplied after the
     * text changes.
     */
    fun applyGradient(textView: TextView, colors: IntArray, positions: FloatArray) {
        val text = textView.text.toString()
        val textWidth = textView.paint.measureText(text)
        val gradient = LinearGradient(
            0f, 0f, textWidth, textView.textSize,
            colors, positions, Shader.TileMode.CLAMP
        )
        textView.paint.shader = gradient
        textView.invalidate()
    }

    /**
     * Runs only for posts with a matched topic the utility allows, and the like is recorded only
     * when a fragment manager is present to show the dialog.
     */
    fun showFullScreenPraise(data: PostInfo) {
        // 获取当前帖子的话题ID
        val themeId = data.themeInfo?.matchedTopicId ?: return
        // 判断当前话题是否可以展示进行全屏点赞动画

        if (!CommunityFirstLikeUtil.canShowSpecialLike(themeId)) {
            return
        }

        val img = data.themeInfo?.bigSpLikeImg?.url
        // 查询缓存中对应的全屏点赞资源，没有则使用内置动画
        val filePath = img?.let {
            FileUtils.findFile(
                CommunityResManager.COMMUNITY_RESOURCE_PATH, MD5Util.md5(it)
            )
        }?.path

        // True when a cached full-screen resource was found; otherwise the built-in animation
        // asset is used.
        val isDowngrade = filePath != null
        val pagPath = filePath ?: "assets://pag/big_post_like.pag"

        supportFragmentManager?.let { fragmentManager ->
            PAGAnimationDialog.newInstance(pagPath, isDowngrade).show(fragmentManager)
            CommunityFirstLikeUtil.recordLike(themeId)
        }
    }

    /**
     * Video control only applies to posts whose media list holds exactly one video. It also
     * requires either the mobile-network switch to be on or no mobile connection.
     */
    fun isSingleVideo(): Boolean {
        if ((getUserCenter()?.getLastMobileNetSwitch() == true || !NetworkUtils.isMobileConnected())
            && data?.mediaList != null && data?.mediaList!!.size == 1
        ) {
            val mediaInfo = data?.mediaList?.firstOrNull()
            return mediaInfo?.type == CommunitySourceType.VID.type
        }

        return false
    }

    fun getVideoVisibilityRatio(): Float {
        return if (isSingleVideo()) {
            // 只有单视频帖子才支持
            val index = 0
            // Index 0 is the only video slot once isSingleVideo has passed. The ratio is 0 when
            // there is no adapter.
            adapter?.getVideoPlayerVisibleRatioAtPosition(index, rvPhoto) ?: 0f
        } else {
            0f
        }
    }

    fun getVideoComponentRect(): Rect? {
        return if (isSingleVideo()) {
            // 只有单视频帖子才支持
            val index = 0
            adapter?.getVideoPlayerRectAtPosition(index, rvPhoto)
        } else {
            null
        }
    }

    /**
     * The play, pause and release calls do nothing unless the post is a single video.
     */
    fun playVideo() {
        if (!isSingleVideo()) return
        val index = 0
        adapter?.playVideoAtPosition(index, rvPhoto)
    }

    fun pauseVideo() {
        if (!isSingleVideo()) return
        val index = 0
        adapter?.pauseVideoAtPosition(index, rvPhoto)
    }

    fun releaseVideo() {
        if (!isSingleVideo()) return
        val index = 0
        adapter?.releaseVideoAtPosition(index, rvPhoto)
    }

    companion object
}
