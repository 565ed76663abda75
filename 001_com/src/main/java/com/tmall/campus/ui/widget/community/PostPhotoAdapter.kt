/*
 * Displays a post's media items (images, live items and videos) as a RecyclerView list and sizes
 * each cell from the item count, the data source and the image URL. A lone item is laid out by the
 * image's aspect ratio, or as a square third-width cell for system posts. Two or more items become
 * equal square cells, two per row for exactly two items and three per row otherwise. The video
 * player is shown only when the single item is a video, and an outside caller drives it by
 * position through the play, pause, release and visible-ratio methods. Those methods work only for
 * holders the layout manager currently has laid out.
 */
package com.tmall.campus.ui.widget.community

import android.annotation.SuppressLint
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.imageloader.load
import com.tmall.campus.player.VideoPlayerView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.ui.util.PostImageUrlUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.DeviceUtils

class PostPhotoAdapter : RecyclerView.Adapter<PostPhotoAdapter.ViewHolder>() {
    /**
     * Owned by the adapter and refilled only through setData, so adapter positions index straight
     * into this list.
     */
    val data: MutableList<PostInfo.MediaInfo> = mutableListOf()
    /**
     * Receives the tapped holder's adapter position, read when the click happens.
     */
    var onItemPreviewClickListener: ((Int) -> Unit)? = null
    /**
     * Read during binding by both sizing methods, so it must be set through setDataSource before
     * setData for the first layout to use it.
     */
    var dataSource: FindPartnerSource? = null
    var isSystemPost: Boolean? = null
    private val margin21 = Resource.getDimens(R.dimen.dp_21)
    private val margin16 = Resource.getDimens(R.dimen.dp_16)
    private val margin33 = Resource.getDimens(R.dimen.dp_33)
    private val margin25 = Resource.getDimens(R.dimen.dp_25)
    private val margin24 = Resource.getDimens(R.dimen.dp_24)
    private val margin4 = Resource.getDimens(R.dimen.dp_4)
    private val margin58 = Resource.getDimens(R.dimen.dp_58)
    private val margin120 = Resource.getDimens(R.dimen.dp_120)
    private val margin150 = Resource.getDimens(R.dimen.dp_150)
    private val margin200 = Resource.getDimens(R.dimen.dp_200)
    private val margin213 = Resource.getDimens(R.dimen.dp_213)
    /**
     * Height cap for a single image on the post detail screen, four times the dp_500 dimension.
     */
    private val margin2000 = 4 * Resource.getDimens(R.dimen.dp_500)

    

    
    /**
     * 计算视图可见面积
     * @param view 要计算的视图
     * @return 可见面积（平方像素）
     */
    fun calculateViewVisibleArea(view: View): Int {
        // isShown is false when this view or any ancestor is not visible, so hidden views report
        // zero without a rectangle lookup.
        if (!view.isShown) return 0
        
        val visibleRect = Rect()
        val globalVisibleRect = view.getGlobalVisibleRect(visibleRect)
        
        if (!globalVisibleRect) return 0
        
        // For example, a view clipped to a 600 by 300 px visible rectangle returns 180000.
        return visibleRect.width() * visibleRect.height()
    }
    
    /**
     * 获取指定位置视频播放器的可见面积占比
     * @param position 视频位置
     * @param recyclerView RecyclerView实例
     * @return 0.0-1.0，表示可见比例，0表示不可见
     */
    fun getVideoPlayerVisibleRatioAtPosition(position: Int, recyclerView: RecyclerView): Float {
        // Each lookup can end the method early: there is no layout manager, the position is not
        // laid out, or the view belongs to a different holder type.
        val layoutManager = recyclerView.layoutManager ?: return 0f
        val view = layoutManager.findViewByPosition(position) ?: return 0f
        val viewHolder = recyclerView.findContainingViewHolder(view) as? ViewHolder ?: return 0f
        
        return viewHolder.getVideoPlayerVisibleRatio()
    }
    
    /**
     * 获取指定位置视频播放器的可见区域矩形
     * @param position 视频位置
     * @param recyclerView RecyclerView实例  
     * @return 可见区域矩形，如果不可见则返回null
     */
    fun getVideoPlayerRectAtPosition(position: Int, recyclerView: RecyclerView): Rect? {
        val layoutManager = recyclerView.layoutManager ?: return null
        val view = layoutManager.findViewByPosition(position) ?: return null
        val viewHolder = recyclerView.findContainingViewHolder(view) as? ViewHolder ?: return null
        
        // The player is only visible for a single video item, so every other case yields null.
        if (viewHolder.videoPlayer.visibility != View.VISIBLE) return null
        
        val visibleRect = Rect()
        val globalVisibleRect = viewHolder.videoPlayer.getGlobalVisibleRect(visibleRect)
        
        // The rectangle is in the root view's coordinates, not relative to the RecyclerView.
        return if (globalVisibleRect) visibleRect else null
    }

    /**
     * Copies the given items into the adapter's own list and redraws every cell.
     */
    fun setData(data: List<PostInfo.MediaInfo>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_post_photo, parent, false)
        val holder = ViewHolder(view)
        // The listener is attached once per created holder rather than on every bind, and it looks
        // up the position at click time.
        itemClickEvent(holder)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val data = data[position]
        // The post detail screen loads the full image URL, and other screens use the resized one.
        // A null URL becomes empty.
        var imageUrl = if (dataSource == FindPartnerSource.POST_DETAIL) {
            data.imgUrl
        } else {
            data.resizeImgUrl
        } ?: ""
        // The layout depends on the total item count, not on this item, so a single item gets the
        // large layout and any larger set gets grid cells.
        if (itemCount == 1) {
            holder.ivPhoto.visible()
            setViewWH(holder.cardView, imageUrl, true)
            setViewWH(holder.ivPhoto, imageUrl, true)
            // The video player is made visible only for a video item and hidden otherwise, so a
            // recycled holder does not keep whatever visibility it had before.
            if (data.type == CommunitySourceType.VID.type) {
                holder.videoPlayer.visible()
            } else {
                holder.videoPlayer.gone()
            }
            // 同时也更新播放按钮的大小
            updatePlayViewWH(holder.ivPlay, true)
        } else {
            holder.ivPhoto.visible()
            holder.videoPlayer.gone()
            setViewWH(holder.cardView, imageUrl, false)
            setViewWH(holder.ivPhoto, imageUrl, false)
            updatePlayViewWH(holder.ivPlay, false)
        }
        // Sizing above reads the width and height query parameters from the full URL, while
        // loading uses the URL with its query removed.
        val loadUrl = PostImageUrlUtils.removeQueryParameters(imageUrl)
        if (loadUrl.isNotBlank()) {
            holder.ivPhoto.load(loadUrl, R.drawable.bg_placeholder)
            // Image and live items hide the play mark, and video items show it together with their
            // duration.
            when (data.type) {
                CommunitySourceType.IMG.type, CommunitySourceType.LIVE.type -> {
                    holder.flPlayMark.gone()
                }
                CommunitySourceType.VID.type -> {
                    holder.flPlayMark.visible()
                    holder.tvTime.text = CommunityUIUtils.formatDuration(data.vidInfo?.duration)
                }
            }
        }
    }
    
    
    /**
     * Single items get the larger play icon (dp_25 by dp_33), while grid cells get dp_16 by dp_21.
     */
    fun updatePlayViewWH(view: View, isSingleImage: Boolean) {
        val params = view.layoutParams
        params.width = if (isSingleImage) margin25.toInt() else margin16.toInt()
        params.height = if (isSingleImage) margin33.toInt() else margin21.toInt()
        view.layoutParams = params
    }

    fun setViewWH(view: View, imageUrl: String, isSingleImage: Boolean) {
        if (isSingleImage) {
            // 系统帖按照3列1:1处理
            if (isSystemPost == true) {
                val params = view.layoutParams
                // If the screen is 1080 px and dp_58, dp_24 and dp_4 resolve to 174, 72 and 12 px,
                // the non-detail width is 1080 - 174 - 72 - 24 = 810. Each square side is then
                // 270.
                val totalWidth = if (dataSource == FindPartnerSource.POST_DETAIL) {
                    DeviceUtils.getScreenW().toFloat()
                } else {
                    DeviceUtils.getScreenW().toFloat() - margin58
                } - margin24 - 2 * margin4
                val specificWidth = totalWidth / 3
                params.height = specificWidth.toInt()
                params.width = specificWidth.toInt()
                view.layoutParams = params
            } else {
                // The ratio is 1 when the URL has no usable width and height parameters, and that
                // falls into the square 200 by 200 bucket below.
                val aspectRatio = getAspectRatio(imageUrl)
                when (dataSource) {
                    FindPartnerSource.POST_DETAIL -> {
                        val params = view.layoutParams
                        val screenWidth = (DeviceUtils.getScreenW().toFloat() - margin24).toInt()
                        // For example, a 1008 px width with ratio 0.5 gives 2016, which is then
                        // clamped to the margin2000 cap.
                        val specificHeight = screenWidth / aspectRatio
                        params.width = screenWidth
                        params.height = if (specificHeight > margin2000) {
                            margin2000.toInt()
                        } else {
                            specificHeight.toInt()
                        }
                        view.layoutParams = params
                        return
                    }

                    else -> {}
                }
                val params = view.layoutParams
                var specificWidth = margin200
                var specificHeight = margin200
                // Landscape (for example 800/600 = 1.33) becomes 200 by 150. Ratios at or below
                // 9:16 (0.5625) become 120 by 213. Anything between, such as 0.75, stays 200 by
                // 200.
                if (aspectRatio > 1) {
                    specificHeight = margin150
                } else if (aspectRatio <= 9f / 16) {
                    specificWidth = margin120
                    specificHeight = margin213
                }
                params.width = specificWidth.toInt()
                params.height = specificHeight.toInt()
                view.layoutParams = params
            }
        } else {
            val params = view.layoutParams
            val totalWidth = if (dataSource == FindPartnerSource.POST_DETAIL) {
                DeviceUtils.getScreenW().toFloat()
            } else {
                DeviceUtils.getScreenW().toFloat() - margin58
            } - margin24
            // Using the same example values, the grid width is 1080 - 174 - 72 = 834. Three
            // columns give (834 - 24) / 3 = 270, and exactly two items give (834 - 12) / 2 = 411.
            val specificWidth = (totalWidth - 2 * margin4) / 3
            var wh = specificWidth
            try {
                wh = if (itemCount == 2) {
                    (totalWidth - margin4) / 2
                } else {
                    (totalWidth - 2 * margin4) / 3
                }
            } catch (e: Exception) {

            }
            params.height = wh.toInt()
            params.width = wh.toInt()
            view.layoutParams = params
        }
    }

    /**
     * The position is read when the click happens, so it follows later moves. It can be
     * RecyclerView.NO_POSITION while the holder is being removed.
     */
    fun itemClickEvent(holder: ViewHolder) {
        holder.itemView.setOnClickListener {
            onItemPreviewClickListener?.invoke(
                holder.adapterPosition
            )
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnItemPreviewPhotoClickListener(listener: ((Int) -> Unit)?) {
        onItemPreviewClickListener = listener
    }

    /**
     * A null isSystemPost is stored as false, so the system-post grid is used only when it is
     * explicitly true.
     */
    fun setDataSource(dataSource: FindPartnerSource, isSystemPost: Boolean?) {
        this.dataSource = dataSource
        this.isSystemPost = isSystemPost ?: false
    }

    companion object {
        const val PARAM_TMXY_WIDTH = "tmxy_width"
        const val PARAM_TMXY_HEIGHT = "tmxy_height"
    }



    /**
     * For example, tmxy_width=800 and tmxy_height=600 give 1.333. A missing or non-numeric value,
     * a zero height or a parse exception gives 1.
     */
    fun getAspectRatio(imageUrl: String): Float {
        try {
            val uri = Uri.parse(imageUrl)
            val tmgXYWidth = uri.getQueryParameter(PARAM_TMXY_WIDTH)?.toFloatOrNull()
            val tmgXYHeight = uri.getQueryParameter(PARAM_TMXY_HEIGHT)?.toFloatOrNull()
            return if (tmgXYWidth != null && tmgXYHeight != null && tmgXYHeight != 0f) {
                (tmgXYWidth / tmgXYHeight)
            } else {
                1f
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return 1f
        }
    }
    
    /**
     * 播放指定位置的视频
     * @param position 要播放的视频位置
     * @param recyclerView RecyclerView实例，用于查找ViewHolder
     */
    fun playVideoAtPosition(position: Int, recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager ?: return
        val view = layoutManager.findViewByPosition(position) ?: return
        val viewHolder = recyclerView.findContainingViewHolder(view) as? ViewHolder ?: return
        
        // The method returns without changes when the player is already playing, so repeated calls
        // do not restart the video.
        if (viewHolder.videoPlayer.isPlaying()) return
        
        if (viewHolder.videoPlayer.visibility == View.VISIBLE) {
            val videoUrl = data[position].vidUrl
            // The cover image and play mark are hidden only in the start callback, so they stay on
            // screen until playback actually begins.
            viewHolder.videoPlayer.startPlay(videoUrl, true, true, false) {
                viewHolder.ivPhoto.gone()
                viewHolder.flPlayMark.gone()
            }
        }
    }
    
    /**
     * 暂停指定位置的视频
     * @param position 要暂停的视频位置
     * @param recyclerView RecyclerView实例
     */
    fun pauseVideoAtPosition(position: Int, recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager ?: return
        val view = layoutManager.findViewByPosition(position) ?: return
        val viewHolder = recyclerView.findContainingViewHolder(view) as? ViewHolder ?: return
        
        if (viewHolder.videoPlayer.visibility == View.VISIBLE) {
            // Pausing brings back the cover image and play mark, matching what is hidden in
            // playVideoAtPosition.
            viewHolder.videoPlayer.pause()
            viewHolder.ivPhoto.visible()
            viewHolder.flPlayMark.visible()
        }
    }
    
    /**
     * 释放指定位置的视频播放器资源
     * @param position 要释放资源的视频位置
     * @param recyclerView RecyclerView实例
     */
    fun releaseVideoAtPosition(position: Int, recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager ?: return
        val view = layoutManager.findViewByPosition(position) ?: return
        val viewHolder = recyclerView.findContainingViewHolder(view) as? ViewHolder ?: return
        
        if (viewHolder.videoPlayer.visibility == View.VISIBLE) {
            // Detaching resets the cell to its cover and play mark. A later playVideoAtPosition
            // call starts the video again from its URL.
            viewHolder.videoPlayer.detach()
            viewHolder.ivPhoto.visible()
            viewHolder.flPlayMark.visible()
        }
    }
    
    /**
     * ViewHolder 解绑时自动清理视频资源
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // The player is detached whenever the holder leaves the window or is recycled, so a holder
        // that is scrolled away or reused does not keep its video attached.
        holder.videoPlayer.detach()
    }
    
    /**
     * ViewHolder 被回收时自动清理视频资源
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.videoPlayer.detach()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: CardView = itemView.findViewById(R.id.card_view)
        val ivPhoto: ImageView = itemView.findViewById(R.id.iv_photo)
        val videoPlayer: VideoPlayerView = itemView.findViewById(R.id.video_player)
        val flPlayMark: FrameLayout = itemView.findViewById(R.id.fl_play_mark)
        val ivPlay: ImageView = itemView.findViewById(R.id.iv_play)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        
        init {
            // Centre-crop mode is set once per holder, so video fills the cell the same way the
            // cover image does.
            videoPlayer.setCenterCropMode()
        }
        
        /**
         * 获取视频播放器在当前位置的可见面积占比
         * @return 可见区域占比0-1，如果完全不可见返回0
         */
        fun getVideoPlayerVisibleRatio(): Float {
            if (videoPlayer.visibility != View.VISIBLE) return 0f
            
            // A player that is not measured yet has zero area, and returning 0 here avoids
            // dividing by zero.
            val totalArea = videoPlayer.width * videoPlayer.height
            if (totalArea <= 0) return 0f
            
            val visibleArea = this@PostPhotoAdapter.calculateViewVisibleArea(videoPlayer)
            // For example, a 600 by 400 px player with 600 by 300 px visible gives 180000 / 240000
            // = 0.75.
            return visibleArea.toFloat() / totalArea.toFloat()
        }
        
    }
}
