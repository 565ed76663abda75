/*
 * Shows a chat bubble's images as square thumbnails of one shared side length and opens a full
 * preview of every viewable image when one is tapped. submitData is the only way data enters: it
 * stores the list, builds a compact list of display urls and a map from each adapter position into
 * that list, then dispatches a DiffUtil result. If the side length changed, it also rebinds every
 * item. onBindViewHolder reads these fields when it binds, and the click listener reads them again
 * when tapped, using the holder's position at that moment.
 */
package com.tmall.campus.assistant.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.tmall.campus.assistant.R
import com.tmall.campus.assistant.chat.bean.ChatImage
import com.tmall.campus.imageloader.load
import com.tmall.campus.photoselector.PhotoPreviewUtil

class ChatBubbleImageAdapter : RecyclerView.Adapter<ChatBubbleImageAdapter.ImageViewHolder>() {

    private var images: List<ChatImage> = emptyList()
    private var itemSizePx: Int = 0
    /**
     * Urls of images that have one, in adapter order. Images with no url are left out, so an index
     * here can be smaller than the adapter position.
     */
    private var previewUrls: List<String> = emptyList()

    // Index into previewUrls for each adapter position, -1 when the image has no url
    private var previewPositions: List<Int> = emptyList()

    /**
     * For images A (path set), B (no path, no ossKey) and C (ossKey only), this gives previewUrls
     * [A.path, C.ossKey] and previewPositions [0, -1, 1].
     */
    fun submitData(images: List<ChatImage>, itemSizePx: Int) {
        val oldImages = this.images
        val sizeChanged = this.itemSizePx != itemSizePx
        // An equal list skips the rebuild and the diff. Only a new side length then causes every
        // item to be rebound.
        if (oldImages == images) {
            if (sizeChanged) {
                this.itemSizePx = itemSizePx
                notifyItemRangeChanged(0, images.size)
            }
            return
        }
        this.images = images
        val urls = ArrayList<String>()
        val positions = ArrayList<Int>(images.size)
        images.forEach { image ->
            val url = displayUrl(image)
            if (url == null) {
                positions.add(-1)
            } else {
                urls.add(url)
                positions.add(urls.lastIndex)
            }
        }
        // These are set before dispatching, so the adapter's state already matches the new list
        // when RecyclerView acts on the notifications.
        previewPositions = positions
        previewUrls = urls
        this.itemSizePx = itemSizePx
        // Both callbacks compare with equals, so an image whose value changed counts as a removal
        // plus an insertion rather than a change. The diff runs on the calling thread.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldImages.size

            override fun getNewListSize(): Int = images.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldImages.getOrNull(oldItemPosition) == images.getOrNull(newItemPosition)
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldImages.getOrNull(oldItemPosition) == images.getOrNull(newItemPosition)
            }
        }).dispatchUpdatesTo(this)
        // Sent after the diff so that images kept from the old list are also rebound at the new
        // size.
        if (sizeChanged) {
            notifyItemRangeChanged(0, images.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_bubble_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val image = images.getOrNull(position) ?: return
        // The size is set on every bind because a recycled view may still carry the size it was
        // given for an earlier bind.
        val layoutParams = holder.ivImage.layoutParams
        layoutParams.width = itemSizePx
        layoutParams.height = itemSizePx
        holder.ivImage.layoutParams = layoutParams
        holder.ivImage.load(displayUrl(image) ?: "")
        holder.ivImage.setOnClickListener {
            // The position is read at click time, not captured at bind, so a holder that has moved
            // still maps to the right url. NO_POSITION means the holder is no longer attached to a
            // position.
            val currentPosition = holder.bindingAdapterPosition
            if (currentPosition == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            val urlPosition = previewPositions.getOrNull(currentPosition) ?: return@setOnClickListener
            // -1 marks an image with no url, which has nothing to preview.
            if (urlPosition < 0 || previewUrls.isEmpty()) {
                return@setOnClickListener
            }
            PhotoPreviewUtil.previewPicture(
                holder.itemView.context,
                urlPosition,
                previewUrls,
                false
            )
        }
    }

    /**
     * path wins over ossKey. Returns null only when both are null.
     */
    private fun displayUrl(image: ChatImage): String? {
        return image.path ?: image.ossKey
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImage: ShapeableImageView = view.findViewById(R.id.iv_image)
    }
}
