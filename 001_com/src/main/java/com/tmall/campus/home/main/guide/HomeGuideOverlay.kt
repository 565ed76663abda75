/*
 * Shows a sequence of guide images over a dimmed layer added to a host view group, placing each
 * image next to a view it points at. start stores the steps and the finish callback, attaches the
 * overlay and shows the first step. Each tap on the image becomes a fraction of its size and is
 * tested against that step's skip and next areas. advance moves to the next step, or calls finish
 * after the last one. finish removes the overlay and runs the callback once.
 */
package com.tmall.campus.home.main.guide

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * hostRoot receives the overlay as its last child, so the overlay draws above the host's existing
 * children.
 */
class HomeGuideOverlay(private val hostRoot: ViewGroup) {

    enum class HAlign {
        START,
        END,
        CENTER,
    }

    enum class VAlign {
        TOP,
        BOTTOM,
    }

    /** Tap area given as fractions of the guide image's width and height. */
    data class HitRect(
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
    ) {
        // Each edge is widened by 0.02 so taps just outside the area still count.
        fun contains(x: Float, y: Float): Boolean =
            x >= left - 0.02f && x <= right + 0.02f && y >= top - 0.02f && y <= bottom + 0.02f

        companion object
    }

    /**
     * anchorProvider is called only after layout, and may return null; the image is then centred.
     * beforeShow runs before the image changes.
     */
    data class Step(
        @DrawableRes val imageRes: Int,
        val anchorProvider: () -> View?,
        val nextButton: HitRect,
        val skipButton: HitRect? = null,
        val hAlign: HAlign = HAlign.CENTER,
        val vAlign: VAlign = VAlign.TOP,
        val beforeShow: (() -> Unit)? = null,
    )

    /**
     * overlay and ivGuide are non-null only between attachOverlay and finish; showStep and
     * positionImage return early when they are null.
     */
    private var overlay: FrameLayout? = null
    private var ivGuide: ImageView? = null
    private var steps: List<Step> = emptyList()
    private var currentStep: Int = 0
    private var onFinish: (() -> Unit)? = null

    /**
     * An empty list runs onFinish at once and attaches nothing.
     */
    fun start(steps: List<Step>, onFinish: () -> Unit) {
        if (steps.isEmpty()) {
            onFinish.invoke()
            return
        }
        this.steps = steps
        this.onFinish = onFinish
        currentStep = 0
        attachOverlay()
        showStep(0)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attachOverlay() {
        val context = hostRoot.context
        val overlayView = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // ARGB colour: black with a high alpha, so the host shows through dimly.
            setBackgroundColor(0xBF000000.toInt())
            // Being clickable makes the overlay consume taps, so views under it receive none.
            isClickable = true
        }
        val imageView = ImageView(context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The listener returns true for every event, so it receives the whole gesture, but
            // only ACTION_UP is acted on.
            setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    // This turns pixels into fractions. For example, a tap at x=150 on a
                    // 300-pixel-wide image gives 0.5, matching HitRect's units.
                    handleTouch(event.x / v.width, event.y / v.height)
                }
                true
            }
        }
        overlayView.addView(
            imageView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        hostRoot.addView(overlayView)
        overlay = overlayView
        ivGuide = imageView
    }

    fun handleTouch(ratioX: Float, ratioY: Float) {
        val step = steps.getOrNull(currentStep) ?: return
        val skip = step.skipButton
        // Skip is tested first, so where the skip and next areas overlap, skip wins.
        if (skip != null && skip.contains(ratioX, ratioY)) {
            finish()
            return
        }
        if (step.nextButton.contains(ratioX, ratioY)) {
            advance()
        }
    }

    fun advance() {
        currentStep++
        if (currentStep >= steps.size) {
            finish()
        } else {
            showStep(currentStep)
        }
    }

    fun finish() {
        overlay?.let { hostRoot.removeView(it) }
        overlay = null
        ivGuide = null
        // The callback is cleared before it is invoked, so a repeated finish call never runs it
        // twice.
        val callback = onFinish
        onFinish = null
        callback?.invoke()
    }

    fun showStep(index: Int) {
        val stepConfig = steps.getOrNull(index) ?: return
        val imageView = ivGuide ?: return
        stepConfig.beforeShow?.invoke()
        // The image stays hidden until positionImage places it, so it never flashes at the
        // previous step's spot.
        imageView.visibility = View.INVISIBLE
        imageView.setImageResource(stepConfig.imageRes)
        // Posting waits until the view has been laid out, so locations and sizes are known. The
        // overlay check skips positioning if finish ran first.
        imageView.post {
            overlay ?: return@post
            val anchor = stepConfig.anchorProvider.invoke()
            positionImage(imageView, stepConfig, anchor)
        }
    }

    fun positionImage(image: ImageView, step: Step, anchor: View?) {
        val overlayView = overlay ?: return
        val lp = image.layoutParams as? FrameLayout.LayoutParams ?: return
        // The layout params are reused across steps, so the previous step's margins must be
        // cleared.
        lp.leftMargin = 0
        lp.rightMargin = 0
        lp.bottomMargin = 0
        if (anchor != null && anchor.isShown) {
            val anchorLoc = IntArray(2)
            anchor.getLocationInWindow(anchorLoc)
            val overlayLoc = IntArray(2)
            overlayView.getLocationInWindow(overlayLoc)
            val verticalGravity = when (step.vAlign) {
                VAlign.TOP -> {
                    // For example, an anchor at window y=400 over an overlay at y=100 gives
                    // topMargin 300. Negative values are clamped to 0.
                    lp.topMargin = (anchorLoc[1] - overlayLoc[1]).coerceAtLeast(0)
                    Gravity.TOP
                }
                VAlign.BOTTOM -> {
                    lp.topMargin = 0
                    val anchorBottom = anchorLoc[1] + anchor.height
                    // This is the gap between the anchor's bottom edge and the overlay's bottom
                    // edge, so the image's bottom lines up with the anchor's bottom.
                    lp.bottomMargin = (overlayLoc[1] + overlayView.height - anchorBottom).coerceAtLeast(0)
                    Gravity.BOTTOM
                }
            }
            when (step.hAlign) {
                HAlign.START -> {
                    lp.gravity = verticalGravity or Gravity.LEFT
                    lp.leftMargin = (anchorLoc[0] - overlayLoc[0]).coerceAtLeast(0)
                }
                HAlign.END -> {
                    lp.gravity = verticalGravity or Gravity.RIGHT
                    val anchorRight = anchorLoc[0] + anchor.width
                    // This is the gap from the anchor's right edge to the overlay's right edge, so
                    // the right edges line up.
                    lp.rightMargin = (overlayLoc[0] + overlayView.width - anchorRight).coerceAtLeast(0)
                }
                HAlign.CENTER -> {
                    lp.gravity = verticalGravity or Gravity.CENTER_HORIZONTAL
                }
            }
            image.layoutParams = lp
            image.visibility = View.VISIBLE
            return
        }
        // No visible anchor: center the guide image.
        lp.gravity = Gravity.CENTER
        lp.topMargin = 0
        image.layoutParams = lp
        image.visibility = View.VISIBLE
    }

}
