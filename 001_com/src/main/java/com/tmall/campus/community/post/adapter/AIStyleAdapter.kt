/*
 * Fills AI style cards in a RecyclerView with a title, subtitle, generate button and a static or
 * animated background. A throttled tap on the button logs a click event chosen by the current
 * inspiration type, then hands the item id to onInstantlyGenerateListener. Card size depends on
 * the item count: a lone card spans the screen width minus margins at a fixed aspect ratio, while
 * several cards share one fixed size. The owner sets the listener and the type through
 * setInspirationType.
 */
package com.tmall.campus.community.post.adapter

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tmall.campus.community.R
import com.tmall.campus.community.margin12
import com.tmall.campus.community.margin250
import com.tmall.campus.community.margin333
import com.tmall.campus.community.portrait.bean.InspirationResource
import com.tmall.campus.community.post.enums.AIType
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeviceUtils

class AIStyleAdapter :
    BaseQuickAdapter<InspirationResource.AIPhotoStyle, AIStyleAdapter.AIStyleHolder>() {

    /**
     * Read only when a button is tapped, to pick the logged event; null or an unknown type logs
     * nothing.
     */
    private var type: String? = null

    /**
     * Gets the style id on a generate tap; items whose id is null never reach it.
     */
    var onInstantlyGenerateListener: ((String) -> Unit)? = null

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): AIStyleHolder {
        return AIStyleHolder(
            LayoutInflater.from(context).inflate(R.layout.item_ai_real_style, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: AIStyleHolder,
        position: Int,
        item: InspirationResource.AIPhotoStyle?
    ) {
        // Null items are skipped, so the holder keeps whatever it showed before.
        if (item != null) {
            holder.bindData(item, position)
        }
    }

    /**
     * getGlobalVisibleRect fills rect with the on-screen part, so a view 200 wide with 100 showing
     * counts as visible and one with 99 showing does not.
     */
    fun isItemVisible(view: View): Boolean {
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        return rect.width() >= view.width * 0.5
    }

    inner class AIStyleHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val clStyle = view.findViewById<ConstraintLayout>(R.id.cl_style)
        val ivStyle = view.findViewById<ImageView>(R.id.iv_style)
        private val ivStyleStop = view.findViewById<ImageView>(R.id.iv_style_stop)
        private val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        private val tvSubtitle = view.findViewById<TextView>(R.id.tv_subtitle)
        private val tvGenerate = view.findViewById<TextView>(R.id.tv_generate)

        fun bindData(item: InspirationResource.AIPhotoStyle, position: Int) {
            // AI_WRITE items get a local placeholder first; a background GIF or image below
            // replaces it.
            if(item.type == AIType.AI_WRITE.type){
                ivStyle.setImageResource(R.drawable.bg_ai_write_room)
            }
            // With a GIF, ivStyle plays it and ivStyleStop gets a still bitmap of it; without one,
            // ivStyleStop is cleared so a recycled holder drops its old frame.
            if (!item.backgroundGif.isNullOrBlank()) {
                ivStyle.load(item.backgroundGif)
                Glide.with(context).asBitmap().load(item.backgroundGif).into(ivStyleStop)
            } else {
                Glide.with(context).clear(ivStyleStop)
                // A null image leaves ivStyle as it was, which may be the placeholder or a
                // recycled picture.
                item.backgroundImage?.let {
                    ivStyle.load(it)
                }
            }
            // Null or blank texts become empty, so recycled rows never show stale text.
            tvTitle.text = item.title?.takeIf { it.isNotBlank() } ?: ""
            tvSubtitle.text = item.subTitle?.takeIf { it.isNotBlank() } ?: ""
            tvGenerate.text = item.btnTitle?.takeIf { it.isNotBlank() } ?: ""

            if (!item.btnColor.isNullOrBlank()) {
                // mutate gives this drawable its own state, so tinting one button leaves others
                // built from the same resource untouched.
                val drawable = ContextCompat.getDrawable(
                    AppInfo.getAppContext(),
                    R.drawable.bg_ai_inspiration_button
                )?.mutate() as GradientDrawable
                drawable.setColor(Resource.safeParseColor(item.btnColor))
                tvGenerate.background = drawable
            }

            // The listener is set again on each bind and captures this item and position.
            tvGenerate.setOnThrottleClickListener {
                when (type) {
                    AIType.AI_PHOTO.type -> {
                        Logger.viewClick(
                            "page_post_inspiration",
                            BlockEnum.PIC_GENERATE_BUTTON.block,
                            UTDataUtil.getArgsData(position, item)
                        )
                    }

                    AIType.AI_WRITE.type -> {
                        Logger.viewClick(
                            "page_post_inspiration",
                            BlockEnum.TEXT_GENERATE_BUTTON.block,
                            UTDataUtil.getArgsData(position, item)
                        )
                    }

                    else -> {

                    }
                }
                // The id goes out after the log, whichever event was logged.
                item.id?.let { onInstantlyGenerateListener?.invoke(it) }
            }
            // Size is worked out on every bind because itemCount may have changed since the last
            // one.
            updateImageConfig()
        }


        fun updateImageConfig() {
            if (itemCount > 1) setAiItems(clStyle)
            else setOnlyOneAiItem(clStyle)
        }

        fun setOnlyOneAiItem(imageView: ConstraintLayout) {
            val layoutParams: ViewGroup.LayoutParams = imageView.layoutParams
            //卡片宽度根据屏幕宽度来定，减去左右的外边距
            layoutParams.width =
                DeviceUtils.getScreenWidth() - margin12 - margin12
            // Height keeps a 702:936 ratio to width: a width of 702 gives 936, and 351 gives 468,
            // with toInt truncating any fraction.
            layoutParams.height =
                (layoutParams.width / 702f * 936f).toInt()
            imageView.layoutParams = layoutParams
        }

        fun setAiItems(imageView: ConstraintLayout) {
            val layoutParams: ViewGroup.LayoutParams = imageView.layoutParams
            // With more than one card, every card gets the same fixed size whatever the screen
            // width.
            layoutParams.width =
                margin250
            layoutParams.height =
                margin333
            imageView.layoutParams = layoutParams
        }
    }

    /**
     * Click lambdas read type only when tapped, so a change here reaches already-bound cards
     * without a rebind.
     */
    fun setInspirationType(inspirationType: String?) {
        this.type = inspirationType
    }
}
