/*
 * Shows share candidates as rows with an avatar, a nickname and a radio button, and tracks one
 * selected row by adapter position. Clicking a row calls selectUser, which moves selectedPosition,
 * requests payload-only rebinds of the old and new rows and then reports the user to the listener.
 * A payload rebind only flips the radio button, while a full bind redraws the whole row.
 * clearSelection lets the host drop the pick when another list takes it.
 */
package com.tmall.campus.and.share.user

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.didi.drouter.api.DRouter
import com.tmall.campus.and.share.R
import com.tmall.campus.and.share.user.api.ShareUser
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.IUserCenter
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.setOnThrottleClickListener

class ShareUserListAdapter : BaseQuickAdapter<ShareUser, ShareUserListAdapter.ViewHolder>() {

    /**
     * -1 means no row is selected; any other value is an index into items.
     */
    private var selectedPosition = -1
    private var onUserSelectedListener: ((ShareUser, Int) -> Unit)? = null
    /**
     * Looked up once per adapter; if it is null, a row missing its avatar or nickname falls back
     * to an empty string.
     */
    private val userCenterService: IUserCenter? = DRouter.build(IUserCenter::class.java).service

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_share_user, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: ShareUser?) {
        item?.let { holder.bind(it, position) }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        item: ShareUser?,
        payloads: List<Any>
    ) {
        // A rebind carrying PAYLOAD_RADIO_BUTTON only updates the radio button, so the avatar is
        // not reloaded; any other payload list takes the full bind path.
        if (payloads.isNotEmpty() && payloads.contains(PAYLOAD_RADIO_BUTTON)) {
            holder.updateRadioButtonState(position == selectedPosition)
        } else {
            super.onBindViewHolder(holder, position, item, payloads)
        }
    }

    /**
     * Picking the row that is already selected is ignored, so the listener fires only on a change.
     * For example, moving from row 2 to row 5 rebinds rows 2 and 5 and then reports items[5]. A
     * position outside items still moves the marker but reports nothing.
     */
    fun selectUser(position: Int) {
        if (position == selectedPosition) return
        val oldPosition = selectedPosition
        selectedPosition = position

        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition, PAYLOAD_RADIO_BUTTON)
        }
        notifyItemChanged(selectedPosition, PAYLOAD_RADIO_BUTTON)

        items.getOrNull(selectedPosition)?.let { user ->
            onUserSelectedListener?.invoke(user, selectedPosition)
        }
    }

    /**
     * The old row is rebound only after selectedPosition is already -1, so its radio button comes
     * out unchecked; the listener is not called.
     */
    fun clearSelection() {
        if (selectedPosition >= 0) {
            val oldPosition = selectedPosition
            notifyItemChanged(oldPosition, PAYLOAD_RADIO_BUTTON)
            selectedPosition = -1
        }
    }

    fun setOnUserSelectedListener(listener: (ShareUser, Int) -> Unit) {
        onUserSelectedListener = listener
    }

    fun getSelectedUser(): ShareUser? {
        return items.getOrNull(selectedPosition)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val clUser: ViewGroup = itemView.findViewById(R.id.cl_user)
        private val ivUser: ImageView = itemView.findViewById(R.id.iv_user)
        private val tvUser: TextView = itemView.findViewById(R.id.tv_user)
        private val rbSelect: RadioButton = itemView.findViewById(R.id.rb_select)

        fun bind(user: ShareUser, position: Int) {
            // A null or empty avatar uses the default avatar, and a null nickname uses the default
            // nickname.
            val avatarUrl = if (user.avatar.isNullOrEmpty()) {
                userCenterService?.getDefaultAvatar() ?: ""
            } else {
                user.avatar
            }

            val nickname = user.nickname ?: userCenterService?.getDefaultNickName() ?: ""

            ivUser.load(avatarUrl)
            tvUser.text = nickname
            rbSelect.isChecked = position == selectedPosition

            // The click handler keeps the position captured at this bind.
            clUser.setOnThrottleClickListener {
                selectUser(position)
            }
        }

        fun updateRadioButtonState(isChecked: Boolean) {
            rbSelect.isChecked = isChecked
        }
    }

    companion object {
        const val PAYLOAD_RADIO_BUTTON = "payload_radio_button"
    }
}
