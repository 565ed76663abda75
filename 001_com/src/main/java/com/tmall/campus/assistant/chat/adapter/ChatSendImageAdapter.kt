/*
 * Lists the images picked for sending, each overlaid with its upload state, followed by an add
 * tile while the count is below the limit. It builds on BaseQuickAdapter: getItemCount reserves
 * one extra slot for the add tile, and getItemViewType treats any position past the list as that
 * tile. Tap callbacks receive adapter positions; the caller owns the list and each status. A
 * status change shows only after that item is bound again.
 */
package com.tmall.campus.assistant.chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.tmall.campus.assistant.R
import com.tmall.campus.imageloader.load
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

class ChatSendImageAdapter(
    images: List<SelectedImage> = emptyList(),
    private var maxImageCount: Int = 9
) : BaseQuickAdapter<SelectedImage, RecyclerView.ViewHolder>(images) {

    var onAddClick: (() -> Unit)? = null
    var onDeleteClick: ((pos: Int) -> Unit)? = null
    var onRetryClick: ((pos: Int) -> Unit)? = null
    var onImageClick: ((pos: Int) -> Unit)? = null

    /**
     * Only stores the limit and sends no notification, so the add tile appears or disappears on
     * the next refresh.
     */
    fun updateMaxImageCount(maxImageCount: Int) {
        this.maxImageCount = maxImageCount
    }

    /**
     * With a limit of 9, eight items show the add tile and nine hide it.
     */
    fun canShowAdd(): Boolean = items.size < maxImageCount

    /**
     * The count is the number of images plus one while canShowAdd holds.
     */
    override fun getItemCount(items: List<SelectedImage>): Int {
        return items.size + if (canShowAdd()) 1 else 0
    }

    // 0: selected image, 1: trailing add button
    override fun getItemViewType(position: Int, list: List<SelectedImage>): Int {
        // Positions 0 to size-1 are images; the single slot after them is the add tile.
        return if (position < list.size) 0 else 1
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_chat_send_image_add, parent, false)
            AddViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_chat_send_image, parent, false)
            ImageViewHolder(view)
        }
    }

    /**
     * item is null for the add tile's position, since that slot has no backing element.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: SelectedImage?) {
        when (holder) {
            is AddViewHolder -> holder.flAdd.setOnClickListener { onAddClick?.invoke() }
            is ImageViewHolder -> item?.let { holder.bind(it) }
        }
    }

    companion object

    inner class AddViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flAdd: FrameLayout = view.findViewById(R.id.fl_add)
    }

    inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivImage: ShapeableImageView = view.findViewById(R.id.iv_image)
        private val flStatus: FrameLayout = view.findViewById(R.id.fl_status)
        private val pbProgress: ProgressBar = view.findViewById(R.id.pb_progress)
        private val ivFailed: ImageView = view.findViewById(R.id.iv_failed)
        private val ivDelete: ImageView = view.findViewById(R.id.iv_delete)

        fun bind(item: SelectedImage) {
            ivImage.load(item.path)
            // UPLOADING shows the spinner, FAILED shows the failure icon, and NONE and SUCCESS
            // hide the whole overlay.
            when (item.status) {
                ImageUploadStatus.UPLOADING -> {
                    flStatus.visible()
                    pbProgress.visible()
                    ivFailed.gone()
                }
                ImageUploadStatus.FAILED -> {
                    flStatus.visible()
                    pbProgress.gone()
                    ivFailed.visible()
                }
                ImageUploadStatus.NONE,
                ImageUploadStatus.SUCCESS -> {
                    flStatus.gone()
                    pbProgress.gone()
                    ivFailed.gone()
                }
            }
            // Listeners are reassigned on each bind and read the position when tapped, so they
            // survive moves without rebinding.
            ivDelete.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onDeleteClick?.invoke(position)
                }
            }
            ivImage.setOnClickListener {
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }
                // The status is taken from the item as it was when bound. Tapping a failed image
                // retries the upload instead of opening it.
                if (item.status == ImageUploadStatus.FAILED) {
                    onRetryClick?.invoke(position) ?: return@setOnClickListener
                } else {
                    onImageClick?.invoke(position) ?: return@setOnClickListener
                }
            }
            // The failure icon offers the same retry as tapping a failed image.
            ivFailed.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onRetryClick?.invoke(position)
                }
            }
        }
    }
}
