/*
 * Shows post categories in a RecyclerView, one row each, with a title, a static foreground icon, a
 * background and an overlay ImageView for an animation. Tapping a row selects it, and tapping the
 * selected row again clears the selection. Two nullable indices record the selection and decide
 * which rows get rebound, and onItemSelected reports the chosen category or null. When the
 * selected row has a non-blank animation URL, the static icon is hidden and Glide loads the
 * animation into the overlay. The handle helpers are called only from the one-shot load listener;
 * most of them make the animation play once and then swap back to the static icon.
 */
package com.tmall.campus.community.post.adapter

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tmall.campus.community.R
import com.tmall.campus.community.post.bean.PostTemplate
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible

/**
 * Every Glide request here is tied to this constructor context, not to the context of each row's
 * view.
 */
class SystemPostAdapter(private val context: Context) :
    RecyclerView.Adapter<SystemPostAdapter.ViewHolder>() {

    /**
     * Index of the selected row, or null when nothing is selected; bindView compares it with each
     * position to pick the selected look.
     */
    private var curSelectedPosition: Int? = null
    /**
     * Index selected before the latest tap, kept so a new tap can rebind the old row and a second
     * tap on the same row counts as a deselection.
     */
    private var lastSelectedPosition: Int? = null

    /**
     * Called after every tap with the category at the new selection.
     */
    var onItemSelected: ((PostTemplate.SystemCategory?) -> Unit)? = null

    private val data = mutableListOf<PostTemplate.SystemCategory>()

    /**
     * Replaces the list with the given entries and rebinds every row; the selection indices are
     * not reset, so they keep pointing at the same positions in the new list.
     */
    fun setData(data: List<PostTemplate.SystemCategory>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 处理webp播放
     */
    private fun handleWebpDrawable(
        resource: Animatable,
        ivFg: ImageView,
        ivGif: ImageView
    ) {
        // setLoopCount(1) limits the WebP to one pass, and its end callback hides the overlay and
        // shows the static icon again; a resource of any other type is left untouched.
        when (resource) {
            is WebpDrawable -> {
                resource.apply {
                    setLoopCount(1)
                    registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable) {
                            stop()
                            ivGif.gone()
                            ivFg.visible()
                        }
                    })
                }
            }
        }
    }

    /**
     * 处理AnimatedImage播放
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private fun handleAnimatedImageDrawable(
        resource: Animatable,
        ivFg: ImageView,
        ivGif: ImageView
    ) {
        // Only reached on Android P or later, as the annotation requires; the end callback swaps
        // the overlay back to the static icon.
        when (resource) {
            is AnimatedImageDrawable -> {
                resource.apply {
                    repeatCount = 1
                    registerAnimationCallback(object : Animatable2.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            stop()
                            ivFg.visible()
                            ivGif.gone()
                        }
                    })
                }
            }
        }
    }

    /**
     * 处理动画播放
     */
    private fun handleAnimationDrawable(resource: Animatable) {
        // Only switches the frame animation to one-shot playback; no end callback is registered,
        // so the overlay stays visible after the last frame.
        when (resource) {
            is AnimationDrawable -> {
                resource.apply {
                    isOneShot = true
                }
            }
        }
    }

    private fun handleAnimatedVectorDrawable(
        resource: Animatable,
        ivFg: ImageView,
        ivGif: ImageView
    ) {
        // Vector animations get no loop setting here; only the end callback swaps the overlay back
        // to the static icon.
        when (resource) {
            is AnimatedVectorDrawable -> {
                resource.apply {
                    registerAnimationCallback(object : Animatable2.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            stop()
                            ivFg.visible()
                            ivGif.gone()
                        }
                    })
                }
            }
        }
    }

    /**
     * setLoopCount(1) plays the GIF once, and its end callback restores the static icon and hides
     * the overlay.
     */
    private fun handleGifDrawable(resource: Animatable, ivFg: ImageView, ivGif: ImageView) {
        when (resource) {
            is GifDrawable -> {
                resource.apply {
                    setLoopCount(1)
                    registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            stop()
                            ivFg.visible()
                            ivGif.gone()
                        }
                    })
                }
            }
        }
    }

    /**
     * All rows share one layout, inflated without attaching so the RecyclerView can add the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_system_post,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(position)
    }

    override fun getItemCount() = data.size


    /**
     * An inner class, so binding can read the adapter's list, its selection indices and its notify
     * methods.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        private val ivFg = itemView.findViewById<ImageView>(R.id.iv_foreground)
        private val ivBg = itemView.findViewById<ImageView>(R.id.iv_background)
        private val ivGif = itemView.findViewById<ImageView>(R.id.iv_gif)

        fun bindView(position: Int) {
            val isSelected = curSelectedPosition == position
            tvTitle.isEnabled = isSelected
            ivBg.isEnabled = isSelected

            val item = data[position]

            // With a null icon the foreground view is cleared so it does not show the image it
            // last showed.
            val icon = item.icon
            if (icon != null) {
                ivFg.load(icon)
            } else {
                Glide.with(context).clear(ivFg)
                ivFg.setImageDrawable(null)
            }

            val iconAnimation = item.iconAnimation
            // Only the selected row with a non-blank animation URL shows the overlay. Every other
            // row shows the icon and hides the overlay, which also resets a recycled view that
            // last played an animation.
            if (isSelected && !iconAnimation.isNullOrBlank()) {
                ivFg.gone()
                loadAnim(iconAnimation)
            } else {
                ivFg.visible()
                ivGif.gone()
            }

            tvTitle.text = item.desc
            // Example: with row 0 selected, tapping row 2 rebinds rows 0 and 2 and reports
            // data[2]. Tapping row 2 again clears both indices, rebinds row 2 and reports null.
            itemView.setOnThrottleClickListener {
                curSelectedPosition = position
                val itemChanged = curSelectedPosition != lastSelectedPosition
                if (itemChanged) {
                    lastSelectedPosition?.let {
                        notifyItemChanged(it)
                    }
                } else {
                    curSelectedPosition = null
                    lastSelectedPosition = null
                }
                lastSelectedPosition = curSelectedPosition
                // The tapped row is always rebound, whether it was just selected or just cleared.
                notifyItemChanged(position)

                Logger.viewClick("Page_post_random", BlockEnum.POST_SYSTEM_TYPE_CHOICE.block)
                // A deselection reports null
                onItemSelected?.invoke(curSelectedPosition?.let { data[it] })
            }
        }

        /**
         * With needLoop true, as bindView calls it, Glide loads the URL into the overlay with no
         * listener or play limit, so the animation keeps the looping the loaded resource has.
         */
        fun loadAnim(animationUrl: String, needLoop: Boolean = true) {
            ivGif.visible()

            if (needLoop) {
                Glide.with(context).load(animationUrl).into(ivGif)
                return
            }

            try {
                // Centres the image inside the view. The WebP transformation wraps the same
                // CenterInside so that each frame of an animated WebpDrawable is scaled the same
                // way.
                val composite = CenterInside()
                Glide.with(context).load(animationUrl)
                    .optionalTransform(composite)
                    .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(composite))
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide go on to report the failure to the
                            // overlay's target.
                            return false
                        }

                        override fun onResourceReady(
            resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean
                        ): Boolean {
                            // The animation is started first, then the helper for its type sets
                            // the play count and end callback. A drawable that is not Animatable
                            // is only displayed.
                            if (resource is Animatable) {
                                val anim = resource as Animatable
                                anim.start()
                                when {
                                    resource is WebpDrawable -> {
                                        handleWebpDrawable(anim, ivFg, ivGif)
                                    }
                                    resource is AnimationDrawable -> {
                                        handleAnimationDrawable(anim)
                                    }
                                    resource is AnimatedVectorDrawable -> {
                                        handleAnimatedVectorDrawable(anim, ivFg, ivGif)
                                    }
                                    resource is GifDrawable -> {
                                        handleGifDrawable(anim, ivFg, ivGif)
                                    }
                                    // AnimatedImageDrawable exists only from Android P, so this
                                    // SDK check must come before the type test and the call to the
                                    // P-only helper.
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                                            resource is AnimatedImageDrawable -> {
                                        handleAnimatedImageDrawable(anim, ivFg, ivGif)
                                    }
                                }

                            }
                            // Returning false lets Glide still set the drawable into the overlay
                            // view.
                            return false
                        }
                    })
                    .into(ivGif)
            } catch (e: Exception) {
                // An exception while building the request is logged and printed, and the overlay
                // stays visible.
                Log.d(TAG, "loadAnim: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val TAG = "SystemPostAdapter"
    }
}
