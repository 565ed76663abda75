/*
 * Turns the swipe gesture into a slide that reveals the delete button: rows are never translated
 * or removed, and each item's own content is scrolled sideways by up to the button's width.
 * onSelectedChanged resets the shared fields when a drag starts and decides whether that drag
 * opens or closes the row. onChildDraw maps each frame's dX to a scrollX. On release,
 * onSelectedChanged records whether the drag covered half the button, and clearView then snaps the
 * row fully open or shut and fires onOpen or onClose. The fields are shared by all rows, so they
 * describe only the row being dragged.
 */
package com.tmall.campus.assistant.session.history.adapter

import android.graphics.Canvas
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ui.smoothToHorizontal

class HistoryItemTouchHelperCallback(
    private val adapter: HistoryAdapter
) : ItemTouchHelper.Callback() {

    /**
     * Cached button width; 0 means not measured yet.
     */
    private var deleteBtnWidth = 0
    /**
     * True while the finger is down; false after a release past half, so recovery frames finish
     * the gesture instead of following dX back.
     */
    private var isNeedRecover = true
    /**
     * Drag offset from the last active frame; its size at release sets isNeedRecover.
     */
    private var scrollDistance = 0F
    private var isCanScrollLeft = false
    private var isCanScrollRight = false

    var lastOpenViewHolder: RecyclerView.ViewHolder? = null

    override fun isItemViewSwipeEnabled(): Boolean = true

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Only ItemViewHolder rows can swipe, and only to the left; other holders get no flags.
        val swipeFlags = if (viewHolder is HistoryAdapter.ItemViewHolder) {
            ItemTouchHelper.LEFT
        } else {
            0
        }
        // Drag flags are 0, so reordering is off, which matches onMove returning false.
        return makeMovementFlags(0, swipeFlags)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    /**
     * Empty because rows are never dismissed; the threshold and escape velocity below keep a swipe
     * from completing.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        return 1.5F
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // Multiplying the fling speed by 100 keeps a quick flick from counting as a swipe.
        return defaultValue * 100
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // During a swipe the default translation is skipped and the content is scrolled instead; a
        // positive scrollX shifts the row left and exposes the button.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Measured on the first swipe frame, then reused for every row.
            if (deleteBtnWidth <= 0) {
                deleteBtnWidth = getSlideLimitation(viewHolder)
            }

            val currentScrollX = viewHolder.itemView.scrollX

            // Opening drag. With a width of 200, dX -120 gives scrollTo(120), and dX -300 is
            // clamped to 200.
            if (dX < 0 && isCanScrollLeft && currentScrollX <= deleteBtnWidth) {
                var newDX = if (Math.abs(dX) <= deleteBtnWidth) dX else -deleteBtnWidth.toFloat()

                // After the release, dX is animated back to 0. Taking width plus dX, never below
                // the current scrollX, turns that into a slide to fully open: dX -120 gives 80,
                // which is kept at 120; dX -40 gives 160; dX 0 gives 200.
                if (!isNeedRecover) {
                    newDX = deleteBtnWidth + newDX.toInt().toFloat()
                    if (newDX < currentScrollX) newDX = currentScrollX.toFloat()
                    viewHolder.itemView.scrollTo(newDX.toInt(), 0)
                } else {
                    viewHolder.itemView.scrollTo(-newDX.toInt(), 0)
                    scrollDistance = newDX
                }
            } else if (dX > 0 && isCanScrollLeft) {
                viewHolder.itemView.scrollTo(0, 0)
                scrollDistance = 0F
            } else if (dX > 0 && isCanScrollRight && currentScrollX >= 0) {
                if (!isNeedRecover) {
                    // scrollX follows the shrinking dX but never rises above its current value, so
                    // the row eases to 0.
                    val targetScollX = if (Math.abs(dX) <= Math.abs(currentScrollX)) {
                        dX
                    } else {
                        currentScrollX.toFloat()
                    }
                    viewHolder.itemView.scrollTo(targetScollX.toInt(), 0)
                } else {
                    val newDX = if (Math.abs(dX) <= deleteBtnWidth) dX else deleteBtnWidth.toFloat()
                    viewHolder.itemView.scrollTo(deleteBtnWidth - newDX.toInt(), 0)
                    scrollDistance = newDX
                }
            } else if (dX < 0 && isCanScrollRight) {
                viewHolder.itemView.scrollTo(deleteBtnWidth, 0)
                scrollDistance = deleteBtnWidth.toFloat()
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    // Width of the delete button (second child of the item), or 80dp if it isn't measured yet
    fun getSlideLimitation(viewHolder: RecyclerView.ViewHolder): Int {
        val itemView = viewHolder.itemView
        if (itemView is ViewGroup && itemView.childCount > 1) {
            val deleteView = itemView.getChildAt(1)
            return if (deleteView.width > 0) {
                deleteView.width
            } else {
                (80 * itemView.context.resources.displayMetrics.density).toInt()
            }
        }
        return (80 * viewHolder.itemView.context.resources.displayMetrics.density).toInt()
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // At drag start the direction is fixed by whether the row is already open (scrollX > 0).
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder != null) {
                isNeedRecover = true
                scrollDistance = 0F
                isCanScrollLeft = false
                isCanScrollRight = false
                if (viewHolder.itemView.scrollX > 0) {
                    isCanScrollRight = true
                } else {
                    isCanScrollLeft = true
                }
            }
        } else {
            // Integer half of the width: 201 gives 100.
            if (Math.abs(scrollDistance) >= deleteBtnWidth / 2) {
                isNeedRecover = false
            }
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)

        // Settles by the final scroll: at least half the width opens the row fully, and less
        // closes it.
        if (viewHolder.itemView.scrollX >= deleteBtnWidth / 2) {
            viewHolder.itemView.smoothToHorizontal(deleteBtnWidth)
            onOpen?.invoke(viewHolder)
            lastOpenViewHolder = viewHolder
        } else {
            viewHolder.itemView.smoothToHorizontal(0)
            onClose?.invoke(viewHolder)
        }
    }

    var onOpen: ((RecyclerView.ViewHolder) -> Unit)? = null
    var onClose: ((RecyclerView.ViewHolder) -> Unit)? = null
}
