/*
 * Backs a grid of media picked for a post, holding the chosen MediaFile list plus a trailing add
 * tile while the list is below maxSize. addData and setData admit every non-video item but stop
 * taking videos once the configured video cap is reached, showing a toast for each one skipped.
 * Binding a picture row checks its aspect ratio and records a per-position warning flag that
 * isPicWHInvalid() reads, and the delete button removes both the item and its flag so the indexes
 * stay aligned. Tile height comes from the screen width, the publish type and the item count, and
 * onItemSizeChanged reports the file count on every count query.
 */
package com.tmall.campus.community.post.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.community.R
import com.tmall.campus.community.community.ui.PostMediaDetailFragment
import com.tmall.campus.community.margin32
import com.tmall.campus.community.margin38
import com.tmall.campus.community.post.PublishType
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.photoselector.MediaFile
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.community.CommunityUIUtils
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.video.VideoUtil

@SuppressLint("NotifyDataSetChanged")
class SelectPicAdapter(
    val context: Context,
    val isNormalPost: Boolean,
    val publishType: PublishType
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * PIC_VIEW_TYPE and ADD_VIEW_TYPE are the two row kinds returned by getItemViewType;
     * DEFAULT_MAX_SIZE is the starting cap that setMaxSize can replace.
     */
    companion object {
        const val PIC_VIEW_TYPE = 1
        const val ADD_VIEW_TYPE = 0
        const val DEFAULT_MAX_SIZE = 9
    }

    /**
     * onAddItemClicked fires from the add tile; onItemSizeChanged receives the file count and the
     * live list.
     */
    var onAddItemClicked: (() -> Unit)? = null
    var onItemSizeChanged: ((Int, List<MediaFile>) -> Unit)? = null

    /**
     * videoNum counts items whose mimeType is exactly "video"; setData resets it and a delete
     * decrements it, so it must stay in step with data.
     */
    var videoNum = 0
    val data: MutableList<MediaFile> = ArrayList()
    private var maxSize = DEFAULT_MAX_SIZE
    /**
     * Per-position flags in the same order as data; true marks an image whose ratio check failed.
     */
    private var invalidList = mutableListOf<Boolean>()

    /**
     * Read once when the adapter is built, so a changed config value only applies to new adapters.
     */
    private val maxVideoNum = ConfigUtils.readIntConfig("post_max_video_num", 3)


    @SuppressLint("NotifyDataSetChanged")
    fun addData(data: List<MediaFile>?) {
        data ?: return
        val scrollIndex = this.data.size
        var itemCount = 0
        data.forEach {
            if (it.mimeType == "video") {
                if (videoNum < maxVideoNum) {
                    videoNum++
                    itemCount++
                    this.data.add(it)
                } else {
                    ToastUtils.showToast(
                        Resource.getString(
                            R.string.publish_max_video_num_tip,
                            maxVideoNum.toString()
                        )
                    )
                }
            } else {
                itemCount++
                this.data.add(it)
            }
        }
        // Only the newly appended range is inserted, starting at the old size; skipped videos are
        // not counted.
        notifyItemRangeInserted(scrollIndex, itemCount)
        // Once the list reaches maxSize the add tile stops being counted, so its row turns into a
        // picture row and a full refresh replaces the range insert.
        if (isMaxDefaultSize()) {
            notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<MediaFile>?) {
        data ?: return
        // The warning flags are cleared with the list because they are indexed by position, and
        // the video count because it counts the list's videos.
        this.data.clear()
        invalidList.clear()
        videoNum = 0
        data.forEach {
            if (it.mimeType == "video") {
                if (videoNum < maxVideoNum) {
                    videoNum++
                    this.data.add(it)
                } else {
                    ToastUtils.showToast(
                        Resource.getString(
                            R.string.publish_max_video_num_tip,
                            maxVideoNum.toString()
                        )
                    )
                }
            } else {
                this.data.add(it)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * True if any bound row is currently flagged; rows not yet bound count as unflagged.
     */
    fun isPicWHInvalid(): Boolean {
        return invalidList.contains(true)
    }

    /**
     * No refresh is triggered here, so the new cap applies at the next layout pass.
     */
    fun setMaxSize(max: Int) {
        maxSize = max
    }

    // Returns true when the width/height ratio is within the allowed limit
    fun isPicWHInvalid(path: String?): Boolean {
        // A null path or a zero decoded height returns false. Only the bounds are decoded, so no
        // pixels are loaded. For example, 2000x400 gives 5.0 and returns true, while 3000x400
        // gives 7.5 and returns false.
        var isPicWHValid = false
        path ?: return false
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var width = options.outWidth

        var height = options.outHeight
        if (height == 0) {
            return false
        }
        val whProRatio = width.toFloat() / height
        if (whProRatio <= 6.25f) {
            isPicWHValid = true
        }
        return isPicWHValid
    }

    /**
     * True only at exactly maxSize, not above it.
     */
    fun isMaxDefaultSize() = data.size == maxSize

    /**
     * Only the height is set, to the value computed as a tile width. Second-hand trade posts with
     * fewer than three items use a third of the screen minus margin32; with three or more they use
     * a fifth of the screen minus margin38. All other publish types use the third.
     */
    fun setRootLayoutParams(cardView: CardView) {
        val params = cardView.layoutParams
        val width = when (publishType) {
            PublishType.SECOND_HAND_TRADE -> {
                if (data.size < 3) {
                    ((DeviceUtils.screenW - margin32) / 3f).toInt()

                } else {
                    ((DeviceUtils.screenW - margin38) / 5f).toInt()
                }
            }

            else -> {
                ((DeviceUtils.screenW - margin32) / 3f).toInt()
            }
        }
        params.height = width
        cardView.layoutParams = params
    }

    /**
     * Any view type other than PIC_VIEW_TYPE inflates the add tile.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == PIC_VIEW_TYPE) {
            PicViewHolder(inflater.inflate(R.layout.item_input_pic, parent, false))
        } else {
            AddViewHolder(inflater.inflate(R.layout.item_add_pic, parent, false))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is PicViewHolder) {
            viewHolder.bindView(position)
        } else if (viewHolder is AddViewHolder) {
            viewHolder.bindView()
        }
    }

    /**
     * Below the cap the last position is the add tile; for example, with 4 files position 4 is the
     * add tile and positions 0 to 3 are pictures.
     */
    override fun getItemViewType(position: Int): Int {
        if (isMaxDefaultSize()) return PIC_VIEW_TYPE
        return if (position == itemCount - 1) ADD_VIEW_TYPE else PIC_VIEW_TYPE
    }

    override fun getItemCount(): Int {
        // Below maxSize one extra slot is kept for the add tile, e.g. 4 files give 5 items; at
        // maxSize files (9 by default) only the files are shown.
        val num = if (data.size in 0 until maxSize) data.size + 1 else maxSize
        // RecyclerView queries the count repeatedly, so this listener can fire many times for one
        // change.
        onItemSizeChanged?.invoke(data.size, data)
        return num
    }

    fun isImageFile(mediaFile: MediaFile): Boolean {
        return mediaFile.mimeType?.contains("image") == true
    }

    fun isVideoFile(mediaFile: MediaFile): Boolean {
        return mediaFile.mimeType?.contains("video") == true
    }

    inner class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cvAdd = itemView.findViewById<CardView>(R.id.cv_add)
        private val tvAddTip = itemView.findViewById<TextView>(R.id.tv_add_tip)

        init {
            cvAdd.setOnThrottleClickListener {
                onAddItemClicked?.invoke()
            }
        }

        fun bindView() {
            setRootLayoutParams(cvAdd)
            // The tip shows under the same condition that picks the larger one-third tile in
            // setRootLayoutParams.
            if (publishType == PublishType.SECOND_HAND_TRADE && data.size < 3) {
                tvAddTip.visible()
            } else {
                tvAddTip.gone()
            }
        }
    }

    inner class PicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cvPic = itemView.findViewById<CardView>(R.id.cv_pic)
        private val ivPic = itemView.findViewById<ImageView>(R.id.iv_pic)
        private val ivBgDelete = itemView.findViewById<ImageView>(R.id.iv_bg_delete)
        private val clDelete = itemView.findViewById<ConstraintLayout>(R.id.cl_delete)
        private val groupWarning = itemView.findViewById<Group>(R.id.group_warning)
        private val tvVideoDuration = itemView.findViewById<TextView>(R.id.tv_video_duration)
        private val groupVideo = itemView.findViewById<Group>(R.id.group_video)

        init {
            itemView.setOnThrottleClickListener {
                // Builds a LocalMedia list in the same order as data, so the clicked position is
                // also the preview start index. An exact "video" mimeType maps to video/mp4, and
                // everything else maps to image/jpeg.
                val index = bindingAdapterPosition
                val mediaList: ArrayList<LocalMedia> = ArrayList<LocalMedia>()
                for (video in data) {
                    if (video.mimeType == "video") {
                        val localMedia = LocalMedia()
                        localMedia.mimeType = "video/mp4"
                        localMedia.path = video.filePath
                        mediaList.add(localMedia)
                    } else {
                        val localMedia = LocalMedia()
                        localMedia.mimeType = "image/jpeg"
                        localMedia.path = video.filePath
                        mediaList.add(localMedia)
                    }
                }
                // 大图预览
                PostMediaDetailFragment.newInstance(context, index, mediaList, null)
            }

            ivBgDelete.setOnThrottleClickListener {
                // The video counter is updated before removal, while data[index] still refers to
                // the deleted item.
                val index = bindingAdapterPosition
                if (data[index].mimeType == "video") {
                    videoNum--
                }
                data.removeAt(index)
                // Removing the flag shifts the later flags down with their items; the list can be
                // shorter than data if later rows were never bound.
                if (invalidList.size > index) {
                    invalidList.removeAt(index)
                }
                onItemSizeChanged?.invoke(data.size, data)
                // A full refresh is needed because positions shift and the add tile can reappear
                // after dropping below the cap.
                notifyDataSetChanged()

            }
        }

        fun bindView(position: Int) {
            setRootLayoutParams(cvPic)
            // The card background depends on isNormalPost: the ui module's cb_not_authenticated
            // color when true, white otherwise.
            if (isNormalPost) {
                cvPic.setCardBackgroundColor(Resource.getColor(com.tmall.campus.ui.R.color.cb_not_authenticated))
            } else {
                cvPic.setCardBackgroundColor(Resource.getColor(R.color.white))
            }
            clDelete.visible()

            showPic(data[position], position)
        }

        fun showPic(mediaFile: MediaFile, position: Int) {
            checkWHValid(mediaFile, position)
            if (isImageFile(mediaFile)) {
                groupVideo.gone()
                // The image is decoded from its file path at full size for the thumbnail.
                val bitmap = BitmapFactory.decodeFile(mediaFile.filePath)
                ivPic.setImageBitmap(bitmap)
            } else if (isVideoFile(mediaFile)) {
                // A video without a cover file keeps its video group hidden and its image is not
                // set.
                val coverFilePath = mediaFile.filePath?.let { VideoUtil.getVideoCoverFile(it) }
                    ?.absolutePath
                if (coverFilePath.isNullOrBlank()) {
                    groupVideo.gone()
                } else {
                    groupVideo.visible()
                    val bitmap =
                        BitmapFactory.decodeFile(coverFilePath)
                    ivPic.setImageBitmap(bitmap)
                    VideoUtil.getVideoDuration(mediaFile.filePath)?.let {
                        // The raw duration is divided by 1000 before formatting; for example,
                        // 15000 becomes "15.0".
                        val duration = (it.toInt() / 1000f).toString()
                        tvVideoDuration.text = CommunityUIUtils.formatDuration(duration)
                    }

                }
            }
        }

        /**
         * The warning shows only for images whose ratio check returns false, meaning a ratio above
         * 6.25, a zero height or a null path. Non-images are always cleared.
         */
        fun checkWHValid(mediaFile: MediaFile?, position: Int) {
            if (mediaFile == null) return
            val isImageFile = mediaFile.mimeType?.contains("image") ?: false
            // A row may be bound before the rows above it (a prefetch, a layout from a later
            // anchor); the rows above it stay unflagged until they are bound.
            while (invalidList.size < position) invalidList.add(false)
            if (isImageFile.not() || isPicWHInvalid(mediaFile.filePath)) {
                groupWarning.gone()
                // After the padding the list holds at least position entries, so the else branch
                // appends exactly at position.
                if (invalidList.size > position) {
                    invalidList[position] = false
                } else {
                    invalidList.add(position, false)
                }
            } else {
                groupWarning.visible()
                if (invalidList.size > position) {
                    invalidList[position] = true
                } else {
                    invalidList.add(position, true)
                }
            }
        }
    }
}
