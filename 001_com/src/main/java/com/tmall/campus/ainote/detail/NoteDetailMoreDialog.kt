/*
 * Bottom sheet of extra actions for a note detail page. The caller chains setters to store the
 * author flag, collected state, background visibility and click callbacks, then shows the dialog.
 * initView reads those fields once to decide which rows appear and how the favorite row looks, so
 * the setters must run before the view is built. Each action row runs its callback, if one is set,
 * and then dismisses the dialog. Cancel only dismisses.
 */
package com.tmall.campus.ainote.detail

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tmall.campus.ainote.R
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

class NoteDetailMoreDialog : BaseBottomDialog() {

    private var onDeleteClick: (() -> Unit)? = null
    private var onBackgroundClick: (() -> Unit)? = null
    private var onFavoriteClick: (() -> Unit)? = null
    private var onPermissionClick: (() -> Unit)? = null
    /**
     * Only true shows the permission and delete rows. Null and false both hide them.
     */
    private var isAuthor: Boolean? = null

    /**
     * Null hides the favorite row. True shows the unfavorite label, the 8474FF color and the
     * collected icon. False shows the favorite label, the 191919 color and the plain icon.
     */
    private var collected: Boolean? = null

    /**
     * Defaults to true, so the background row shows unless a caller turns it off.
     */
    private var showBackground: Boolean = true

    override fun getDialogLayoutId(): Int = R.layout.dialog_note_detail_more

    override fun initView(view: View) {
        val llPermission = view.findViewById<LinearLayout>(R.id.ll_permission)
        val llFavorite = view.findViewById<LinearLayout>(R.id.ll_favorite)
        val tvFavorite = view.findViewById<TextView>(R.id.tv_favorite)
        val llBackground = view.findViewById<LinearLayout>(R.id.ll_note_background)
        val llDelete = view.findViewById<LinearLayout>(R.id.ll_delete_note)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val ivFavorite = view.findViewById<ImageView>(R.id.iv_favorite)

        if (isAuthor == true) llPermission.visible() else llPermission.gone()
        if (isAuthor == true) llDelete.visible() else llDelete.gone()
        if (showBackground) llBackground.visible() else llBackground.gone()

        // The row's label, color and icon all come from the same flag, so they always agree.
        if (collected != null) {
            llFavorite.visible()
            tvFavorite.text = if (collected == true)
                Resource.getString(R.string.note_detail_more_unfavorite)
            else Resource.getString(R.string.note_detail_more_favorite)

            val colorRes = if (collected == true) UiR.color.color_8474FF else UiR.color.color_191919
            tvFavorite.setTextColor(Resource.getColor(colorRes))

            val iconRes = if (collected == true)
                R.drawable.ic_note_detail_collected
            else
                R.drawable.ic_note_detail_collect

            ivFavorite.setImageResource(iconRes)
        } else {
            llFavorite.gone()
        }

        // The callbacks are nullable, so a row with no listener still closes the dialog when
        // tapped.
        llPermission.setOnThrottleClickListener {
            onPermissionClick?.invoke()
            dismiss()
        }

        llFavorite.setOnThrottleClickListener {
            onFavoriteClick?.invoke()
            dismiss()
        }

        llBackground.setOnThrottleClickListener {
            onBackgroundClick?.invoke()
            dismiss()
        }

        llDelete.setOnThrottleClickListener {
            onDeleteClick?.invoke()
            dismiss()
        }

        tvCancel.setOnThrottleClickListener {
            dismiss()
        }
    }

    /**
     * Nothing to load, because all state arrives through the setters before the view is built.
     */
    override fun initData() {
    }

    /**
     * Each setter stores its value and returns this, so a caller can configure the dialog in one
     * chained expression.
     */
    fun setIsAuthor(isAuthor: Boolean?): NoteDetailMoreDialog {
        this.isAuthor = isAuthor
        return this
    }

    fun setCollected(collected: Boolean?): NoteDetailMoreDialog {
        this.collected = collected
        return this
    }

    fun setShowBackground(show: Boolean): NoteDetailMoreDialog {
        this.showBackground = show
        return this
    }

    /**
     * Replaces any earlier delete listener, because only the last listener set is kept.
     */
    fun setOnDeleteClickListener(listener: () -> Unit): NoteDetailMoreDialog {
        this.onDeleteClick = listener
        return this
    }

    fun setOnBackgroundClickListener(listener: () -> Unit): NoteDetailMoreDialog {
        this.onBackgroundClick = listener
        return this
    }

    fun setOnFavoriteClickListener(listener: () -> Unit): NoteDetailMoreDialog {
        this.onFavoriteClick = listener
        return this
    }

    fun setOnPermissionClickListener(listener: () -> Unit): NoteDetailMoreDialog {
        this.onPermissionClick = listener
        return this
    }
}
