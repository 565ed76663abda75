package com.tmall.common.community

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.entity.LocalMedia
import com.taobao.orange.util.MD5Util
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.util.PostImageUrlUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.community.CommunityResManager
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.ui.widget.community.PostPhotoAdapter
import com.tmall.campus.utils.FileUtils
import org.libpag.PAGView

class FindPartnerView : LinearLayout {
    private var data: PostInfo? = null
    private var source: FindPartnerSource? = null
    private var isSystemPost: Boolean? = null

    private lateinit var pagLike: PAGView
    private lateinit var ivLike: ImageView
    private lateinit var tvLike: TextView
    private lateinit var tvComment: TextView

    private lateinit var clPhoto: ConstraintLayout
    private lateinit var rvPhoto: RecyclerView
    private var adapter: PostPhotoAdapter? = null
    private var spanCount = 3
    private val margin2 = Resource.getDimens(R.dimen.dp_2).toInt()
    private val margin4 = Resource.getDimens(R.dimen.dp_4).toInt()
    private var onLikePostListener: ((String, Boolean) -> Unit)? = null

    constructor(context: Context) : super(context)

    private fun updateLikeStatus(data: PostInfo) {
        // The PAG animation is stopped and hidden first so a reused view never keeps playing a
        // previous post's like effect.
        pagLike.stopAndReset()
        pagLike.gone()
        ivLike.visible()
        // Only the exact text "true" counts as liked; "TRUE", "1" or null fall to the unliked
        // branch.
        if (data.isPraise?.toBooleanStrictOrNull() == true) {
            // 设置已点赞状态
            val spLikeImg = data.themeInfo?.spLikeImg?.url
            val textColorImg = data.themeInfo?.likeTxtColor?.hex
            if (!spLikeImg.isNullOrBlank()) {
                // The themed like image is looked up in the community resource folder under the
                // MD5 of its URL; when it is absent the stock liked icon is used instead.
                val pagFile = FileUtils.findFile(
                    CommunityResManager.COMMUNITY_RESOURCE_PATH,
                    MD5Util.md5(spLikeImg)
                )
                if (pagFile != null) {
                    pagLike.gone()
                    ivLike.visible()
                    ivLike.load(pagFile)
                    // The listener is told the post is liked only when the themed file was found,
                    // and only if the post has an id.
                    data.id?.let {
                        onLikePostListener?.invoke(it, true)
                    }
                } else {
                    ivLike.setImageResource(R.drawable.ic_liked)
                }
            } else {
                ivLike.setImageResource(R.drawable.ic_liked)
            }

            if (!textColorImg.isNullOrBlank()) {
                tvLike.setTextColor(Resource.safeParseColor(textColorImg))
            } else {
                tvLike.setTextColor(Resource.getColor(R.color.color_FF485E))
            }
        } else {
            ivLike.setImageResource(R.drawable.ic_like)
            tvLike.setTextColor(Resource.getColor(R.color.color_666666))
        }

        // Negative or unparsable counts clamp to 0, so "abc" or "-3" both show the default like
        // label rather than a number.
        val likeCount = Math.max(data.praiseCount?.toIntOrNull() ?: 0, 0)

        if (likeCount == 0) {
            tvLike.text = Resource.getString(R.string.post_like)
        } else {
            tvLike.visible()
            // The raw praiseCount string is shown, not likeCount, so values such as "012" appear
            // exactly as received.
            tvLike.text = data.praiseCount
        }
    }

    fun updateCommentStatus(data: PostInfo) {
        // A blank count or exactly "0" prompts a first comment; any other string, including "00",
        // is shown as is.
        if (data.commentCount.isNullOrBlank() || data.commentCount == "0") {
            tvComment.text = Resource.getString(R.string.post_comment_first)
        } else {
            tvComment.text = data.commentCount
        }
    }

    private fun addPostPhotoView(mediaList: List<PostInfo.MediaInfo?>?) {
        // With no media the photo area is hidden and nothing else is set up.
        if (!mediaList.isNullOrEmpty()) {
            clPhoto.visible()
        } else {
            clPhoto.gone()
            return
        }

        if (mediaList.isNotEmpty()) {
            updateRecyclerView(mediaList.size)
            // The source must be set before the data so the adapter renders the new items with it.
            source?.let { adapter?.setDataSource(it, isSystemPost) }
            adapter?.setData(mediaList)
            adapter?.setOnItemPreviewPhotoClickListener { pos ->
                //点击图片预览
                val localMediaList = getLocalMediaList(mediaList)
                data?.let { data ->
                    provider?.previewPic(
                        context = context,
                        position = pos,
                        localMediaList = localMediaList,
                        data = data
                    )
                }
            }
        }
    }

    private fun getLocalMediaList(mediaList: List<PostInfo.MediaInfo?>): ArrayList<LocalMedia> {
        val localMediaList = ArrayList<LocalMedia>()
        for ((index, item) in mediaList.withIndex()) {
            // Items without a type or image URL, and videos without a video URL, are skipped;
            // index still records the item's place in the full list.
            if (item?.type == null || item.imgUrl.isNullOrBlank() ||
                (item.type == CommunitySourceType.VID.type && item.vidUrl.isNullOrBlank())
            ) continue
            val localMedia = LocalMedia()
            val videoUrl = if (item.type == CommunitySourceType.VID.type) {
                item.vidUrl
            } else PostImageUrlUtils.removeQueryParameters((item.imgUrl ?: ""))
            localMedia.path = videoUrl
            localMedia.position = index
            localMedia.setCustomData(item.resizeImgUrl?.let { PostImageUrlUtils.removeQueryParameters(it) } ?: "")
            // Any type other than video is previewed as a JPEG image.
            localMedia.mimeType = when (item.type) {
                CommunitySourceType.IMG.type -> "image/jpeg"
                CommunitySourceType.VID.type -> "video/mp4"
                else -> "image/jpeg"
            }

            localMediaList.add(localMedia)
        }
        return localMediaList
    }

    private fun initRecyclerView() {
        adapter = PostPhotoAdapter()
        rvPhoto.adapter = adapter
        // Each cell gets 2dp side and 4dp bottom spacing.
        rvPhoto.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = margin2
                outRect.right = margin2
                outRect.bottom = margin4
            }
        })
        // Nested scrolling is off so the grid scrolls with its parent instead of on its own.
        rvPhoto.isNestedScrollingEnabled = false
    }

    private fun updateRecyclerView(itemCount: Int) {
        // One image fills the row, two or four form a 2-wide grid (4 becomes 2x2), and every other
        // count uses 3 columns.
        spanCount = when (itemCount) {
            1 -> 1
            2 -> 2
            4 -> 2
            else -> 3
        }
        rvPhoto.apply {
            val gridLayoutManager = object : GridLayoutManager(context, spanCount) {}
            layoutManager = gridLayoutManager
        }
    }
}
