/*
 * Turns a horizontal swipe on a session row into a slide that reveals a delete button, driving the
 * row's scrollX rather than letting ItemTouchHelper translate or dismiss it. onSelectedChanged
 * notes at each swipe start whether the row is closed (may open leftward) or open (may close
 * rightward). onChildDraw keeps scrollX between 0 and the button width, and at idle the distance
 * sets isNeedRecover. clearView snaps the row fully open or shut and records lastOpenViewHolder
 * for the owner to close.
 */
package com.tmall.campus.messager.session

import android.graphics.Canvas
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.tmall.campus.messager.session.bean.isService
import com.tmall.campus.messager.session.bean.isUser
import com.tmall.campus.ui.smoothToHorizontal

class ItemTouchHelperCallback(private val adapter: SessionAdapter) : ItemTouchHelper.Callback() {

    /**
     * False once a gesture has ended with the row at least half open, so that onChildDraw stops
     * pulling the row back as dX returns toward zero.
     */
    private var isNeedRecover = true

    private var scrollDistance = 0f

    private var deleteBtnWidth = 0

    private var isCanScrollLeft = false
    private var isCanScrollRight = false

    var onOpen: ((ViewHolder) -> Unit)? = null
    var onClose: ((ViewHolder) -> Unit)? = null

    /**
     * Set when clearView leaves a row open; the owner closes that row and clears this field.
     */
    var lastOpenViewHolder: ViewHolder? = null

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        val position = viewHolder.bindingAdapterPosition
        val item = adapter.getItem(position)
        val sessionDto = item?.origin
        // Only user and service sessions can be swiped, in either direction; other rows get no
        // swipe flags, and no row gets drag flags.
        val swipeFlags = when {
            item != null && sessionDto != null && sessionDto.isUser -> {
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            }
            item?.origin?.isService == true -> {
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            }
            else -> {
                0
            }
        }
        return makeMovementFlags(0, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {}

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // Scaling the fling threshold by 100 keeps a quick flick from counting as a completed
        // swipe.
        return defaultValue * 100
    }

    /**
     *  为了增加滑动的黏性，需要自定义触发自动滑动需要的距离
     */
    override fun getSwipeThreshold(viewHolder: ViewHolder): Float {
        // The threshold is a fraction of the row width, so 1.5 asks for a drag of one and a half
        // widths.
        return 1.5f
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Read on the first swipe frame, and again on later frames while it stays zero or
            // below.
            if (deleteBtnWidth <= 0) {
                deleteBtnWidth = getSlideLimitation(viewHolder)
            }
            /* 获取itemView 已经滚动的距离 */
            val scrollX = viewHolder.itemView.scrollX
            if (dX < 0 && isCanScrollLeft && scrollX <= deleteBtnWidth) { //提示：dX向左为负，向右为正
                /*左滑*/
                val newDx = if (Math.abs(dX) <= deleteBtnWidth) dX else -deleteBtnWidth.toFloat()
                // After release, dX moving back toward 0 must not close the row: offset = 200 +
                // (-150) = 50, and the row keeps the larger of that and its current scrollX.
                if (!isNeedRecover) {
                    val offset = deleteBtnWidth + newDx.toInt()
                    viewHolder.itemView.scrollTo(if (offset > scrollX) offset else scrollX, 0)
                } else {
                    viewHolder.itemView.scrollTo(-newDx.toInt(), 0)
                    scrollDistance = newDx
                }
            } else if (dX > 0 && isCanScrollLeft) {
                /*回收*/
                viewHolder.itemView.scrollTo(0, 0)
                scrollDistance = 0f
            } else if (dX > 0 && isCanScrollRight && scrollX >= 0) {
                /*回收*/
                if (!isNeedRecover) {
                    viewHolder.itemView.scrollTo(
                        if (Math.abs(dX) <= Math.abs(scrollX)) dX.toInt() else scrollX,
                        0
                    )
                } else {
                    val newDx = if (Math.abs(dX) <= deleteBtnWidth) dX else deleteBtnWidth.toFloat()
                    // Closing an open row: with a 200 px button, dX 50 scrolls it to 150, and any
                    // dX of 200 or more reaches 0.
                    viewHolder.itemView.scrollTo(deleteBtnWidth - newDx.toInt(), 0)
                    scrollDistance = newDx
                }
            } else if (dX < 0 && isCanScrollRight) {
                /*回收*/
                viewHolder.itemView.scrollTo(deleteBtnWidth, 0)
                scrollDistance = deleteBtnWidth.toFloat()
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_IDLE -> {
                // 如果当前滑动的距离 大于 删除按钮的一半，则保持打开状态，否则全部关闭。
                val isOpenedScroll = (Math.abs(scrollDistance) >= deleteBtnWidth / 2)
                if (isOpenedScroll) {
                    isNeedRecover = false
                }
            }
            else -> {
                if (viewHolder != null) {
                    scrollDistance = 0f //每次swipe之前重置位移距离
                    isNeedRecover = true //每次swipe之前重置回收标志
                    isCanScrollLeft = false //每次swipe之前重置左滑标志
                    isCanScrollRight = false //每次swipe之前重置右滑标志
                    if (viewHolder.itemView.scrollX > 0) {
                        isCanScrollRight = true //itemView的左边已经划出去部分，说明之前是展开状态，本次可以向右收起
                    } else {
                        isCanScrollLeft = true //初始状态，本次可以向左展开
                    }
                }
            }
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Runs after super.clearView: a row scrolled at least half the button width, e.g. 100 of
        // 200, slides fully open and is recorded, while anything less slides shut.
        if (viewHolder.itemView.scrollX >= deleteBtnWidth / 2) {
            viewHolder.itemView.smoothToHorizontal(deleteBtnWidth)
            onOpen?.invoke(viewHolder)
            lastOpenViewHolder = viewHolder
        } else {
            viewHolder.itemView.smoothToHorizontal(0)
            onClose?.invoke(viewHolder)
        }
    }

    private fun getSlideLimitation(viewHolder: ViewHolder): Int {
        if (viewHolder.itemView is ViewGroup) {
            val vGroup = viewHolder.itemView as ViewGroup
            if (vGroup.childCount > 1) {
                // The delete button is taken to be the row's second child, and its declared layout
                // width is used; rows with fewer children give 0.
                return vGroup.getChildAt(1).layoutParams.width
            }
        }
        return 0
    }
}
