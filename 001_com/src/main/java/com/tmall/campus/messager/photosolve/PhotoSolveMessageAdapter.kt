/*
 * Renders a photo-solve chat as a RecyclerView list of placeholder, image, question-text and
 * answer rows. getItemViewType decides each row's kind from its message, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands the message to that holder's refresh.
 * Answer rows read adapter state (config-loaded avatar and name, plus sampleList) to show the
 * sender, a thinking or failure placeholder, LaTeX content and an optional re-ask suggestion.
 * Image rows size their view from the message's width and height before loading the picture.
 */
package com.tmall.campus.messager.photosolve

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.messager.R
import com.tmall.campus.messager.photosolve.bean.MessageStatus
import com.tmall.campus.messager.photosolve.bean.PhotoSolveMessage
import com.tmall.campus.messager.photosolve.bean.Role
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.LatexParseView

class PhotoSolveMessageAdapter : BaseQuickAdapter<PhotoSolveMessage, RecyclerView.ViewHolder>() {
    /**
     * Read once per adapter instance; an empty value makes every answer row fall back to the
     * bundled drawable avatar.
     */
    private val avatarUrl = ConfigUtils.readStringConfig(
        "ai_answer_avatar",
        ""
    )

    /**
     * The second argument is the fallback for this config read; the name is shown as the answer
     * sender and inserted into the failure text.
     */
    private val aiName = ConfigUtils.readStringConfig(
        "ai_answer_name",
        Resource.getString(R.string.ai_name)
    )

    /**
     * Re-ask prompts; a non-empty list is required for any answer row to show one, and replacing
     * it only affects rows bound afterwards.
     */
    var sampleList = listOf<String>()
    /**
     * Checks run in order: empty role, then image question, then text question, then answer. An
     * answer at position 4 gets type 4 + 3 = 7, so answer holders are never shared between
     * positions.
     */
    override fun getItemViewType(position: Int, list: List<PhotoSolveMessage>): Int {
        val messageInfo = getItem(position) as PhotoSolveMessage?
        if (messageInfo?.role == Role.EMPTY.value) {
            return TYPE_EMPTY
        } else if (messageInfo?.isQuestion() == true
            && ((!messageInfo.localImagePath.isNullOrEmpty() || !messageInfo.image.isNullOrEmpty())
                    && (messageInfo.width ?: 0) > 0
                    && (messageInfo.height ?: 0) > 0)
        ) {
            return TYPE_IMAGE
        } else if (messageInfo?.isQuestion() == true
            && !messageInfo.content.isNullOrEmpty()
        ) {
            return TYPE_QUESTION
        } else if (messageInfo?.isAnswer() == true) {
            // every answer row gets its own view type
            return (position + TYPE_ANSWER)
        } else {
            // Null items and questions without content or a usable image still get the question
            // layout, which then shows empty text.
            return TYPE_QUESTION
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Any type above 2 maps to the answer layout, covering every position-based answer type.
        return when (viewType) {
            TYPE_EMPTY -> EmptyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_photo_solve_empty, parent, false)
            )
            TYPE_IMAGE -> ImageViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_photo_solve_image, parent, false)
            )
            TYPE_QUESTION -> QuestionViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_photo_solve_question, parent, false)
            )
            else -> {
                AnswerViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_photo_solve_answer, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        item: PhotoSolveMessage?
    ) {
        // Binds from getItem rather than the item argument; EmptyViewHolder matches no branch and
        // is left unbound.
        val itemInfo = getItem(position) as PhotoSolveMessage? ?: return
        when (holder) {
            is ImageViewHolder -> {
                holder.refresh(itemInfo)
            }
            is AnswerViewHolder -> {
                holder.refresh(itemInfo)
            }
            is QuestionViewHolder -> {
                holder.refresh(itemInfo)
            }
        }
    }

    /**
     * Inner so it can read the adapter's avatarUrl, aiName and sampleList.
     */
    inner class AnswerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val ivAvatar: ImageView by lazy {
            itemView.findViewById(R.id.iv_avatar)
        }
        val parseView: LatexParseView by lazy {
            itemView.findViewById(R.id.parse_view)
        }

        val tvReAsk: TextView by lazy {
            itemView.findViewById(R.id.tv_re_ask)
        }

        val tvThinking: TextView by lazy {
            itemView.findViewById(R.id.tv_thinking)
        }

        val tvThink: TextView by lazy {
            itemView.findViewById(R.id.tv_think)
        }

        fun refresh(itemInfo: PhotoSolveMessage) {
            if (avatarUrl.isNotEmpty()) {
                ivAvatar.load(avatarUrl)
            } else {
                ivAvatar.setImageResource(R.drawable.ic_deepseek)
            }
            tvThink.text = aiName
            // Blank content means the answer is pending or failed, so a placeholder replaces the
            // parsed view.
            if (itemInfo.content.isNullOrBlank()) {
                parseView.gone()
                tvThinking.visible()
                if (itemInfo.status == MessageStatus.FAIL) {
                    tvThinking.text = Resource.getString(R.string.solve_fail, aiName)
                } else {
                    tvThinking.text = Resource.getString(R.string.solve_in_thinking)
                }
            } else {
                parseView.visible()
                tvThinking.gone()
            }
            // Null content ends binding here, before the re-ask label is touched; blank text is
            // still parsed into the hidden view.
            parseView.parse(itemInfo.content ?: return)
            // Re-ask is offered only on finished or failed answers with real content that does not
            // start with the cant_save_prefix text.
            if (itemInfo.status == MessageStatus.DONE || itemInfo.status == MessageStatus.FAIL) {
                if (!itemInfo.content.isNullOrBlank() && !itemInfo.content!!.startsWith(
                        Resource.getString(
                            R.string.cant_save_prefix
                        )
                    ) && sampleList.isNotEmpty()
                ) {
                    tvReAsk.visible()
                    // Picked at random on each bind, so the label can change when the row is
                    // rebound.
                    tvReAsk.text = sampleList.random()
                } else {
                    tvReAsk.gone()
                }
            } else {
                tvReAsk.gone()
            }
        }
    }

    class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tv: TextView by lazy {
            itemView.findViewById(R.id.tv)
        }

        fun refresh(itemInfo: PhotoSolveMessage) {
            tv.text = itemInfo.content
        }
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val iv: ImageView by lazy {
            itemView.findViewById(R.id.iv)
        }

        /**
         * Defaults used when the message has no width or height.
         */
        private val maxImageSide: Float = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_250)
        private val minSquareImageSide = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_45)

        fun refresh(itemInfo: PhotoSolveMessage) {
            try {
                val realWidth = itemInfo.width?.toFloat() ?: maxImageSide
                val realHeight = itemInfo.height?.toFloat() ?: minSquareImageSide
                var width = maxImageSide
                var height = maxImageSide
                val scale: BitmapTransformation
                // Landscape: a 1000×500 image gets the full width and half of it as height, shown
                // with CenterInside.
                if (realWidth > realHeight && realHeight > 0) {
                    width = maxImageSide
                    height = (realHeight / realWidth) * maxImageSide
                    scale = CenterInside()
                } else if (realWidth <= realHeight && realWidth > 0) {
                    width = maxImageSide
                    height = maxImageSide
                    scale = CenterCrop()
                } else {
                    width = maxImageSide
                    height = maxImageSide
                    scale = CenterCrop()
                }
                val lp = iv.layoutParams
                lp.width = width.toInt()
                lp.height = height.toInt()
                iv.layoutParams = lp
                // The local path wins over the remote image; with neither, the method returns
                // after the size is already applied.
                iv.load(itemInfo.localImagePath ?: itemInfo.image ?: return, transformation = scale)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    companion object {
        const val UPDATE = "update"
        const val TYPE_EMPTY = 0
        const val TYPE_IMAGE = 1
        const val TYPE_QUESTION = 2
        /**
         * Base offset for the position-based answer types; it must stay above the other types so
         * position + 3 never collides with them.
         */
        const val TYPE_ANSWER = 3
    }
}
