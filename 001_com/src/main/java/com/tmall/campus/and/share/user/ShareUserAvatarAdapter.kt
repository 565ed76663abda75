/*
 * Shows a list of share-target users followed by one trailing "more" cell, tracks a single
 * selected user, and reports selections and "more" taps through listener lambdas. setData replaces
 * the list and clears the selection. Each user cell binds an avatar and nickname, using
 * IUserCenter defaults as fallbacks, and highlights itself when it equals selectedUser. selectUser
 * redraws only the old and new positions and then notifies the listener. Both holders inflate the
 * same item layout and differ only in how they bind.
 */
package com.tmall.campus.and.share.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.didi.drouter.api.DRouter
import com.tmall.campus.and.share.user.api.ShareUser
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource

class ShareUserAvatarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * TYPE_USER marks positions inside data, and TYPE_ARROW marks the single extra position past
     * its end.
     */
    companion object {
        const val TYPE_USER = 0
        const val TYPE_ARROW = 1
    }
    
    // 获取IUserCenter服务
    private val userCenterService: IUserCenter? = DRouter.build(IUserCenter::class.java).service

    private val data: MutableList<ShareUser> = mutableListOf()

    /**
     * Matched with ==, which uses ShareUser's equals. Only selectUser sets it, and setData resets
     * it.
     */
    var selectedUser: ShareUser? = null
        private set

    private var onMoreClickListener: (() -> Unit)? = null

    private var onSelectionChangedListener: ((ShareUser?) -> Unit)? = null

    /**
     * With three users, positions 0 to 2 are TYPE_USER and position 3 is TYPE_ARROW.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < data.size) {
            TYPE_USER
        } else {
            TYPE_ARROW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_users, parent, false)

        return when (viewType) {
            TYPE_ARROW -> {
                ArrowViewHolder(view)
            }

            else -> {
                UserViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserViewHolder) {
            val shareUser = data[position]
            holder.bind(shareUser)
        } else if (holder is ArrowViewHolder) {
            holder.bind()
        }
    }

    /**
     * An empty list shows nothing, not even the "more" cell. Three users give four items.
     */
    override fun getItemCount(): Int {
        return if (data.isNotEmpty()) {
            data.size + 1
        } else {
            0
        }
    }

    /**
     * Tapping the user who is already selected keeps the selection unchanged and skips the
     * listener, so there is no toggle-off.
     */
    fun selectUser(user: ShareUser) {
        if (selectedUser == user) {
            return
        }
        val oldSelected = selectedUser
        selectedUser = user

        // Redraws the previous selection's cell to clear its highlight. indexOf returns -1 when
        // that user is no longer in data, and that case is skipped.
        oldSelected?.let {
            val index = data.indexOf(it)
            if (index >= 0) {
                notifyItemChanged(index)
            }
        }

        val newIndex = data.indexOf(selectedUser)
        if (newIndex >= 0) {
            notifyItemChanged(newIndex)
        }
        onSelectionChangedListener?.invoke(user)
    }


    /**
     * Clears the selection without calling onSelectionChangedListener. Every item is rebound
     * because the count may change.
     */
    fun setData(users: List<ShareUser>) {
        data.clear()
        data.addAll(users)
        selectedUser = null
        notifyDataSetChanged()
    }

    fun setOnMoreClickListener(listener: () -> Unit) {
        onMoreClickListener = listener
    }

    fun setOnSelectionChangedListener(listener: (ShareUser?) -> Unit) {
        onSelectionChangedListener = listener
    }

    inner class ArrowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llUser: LinearLayout = itemView.findViewById(R.id.ll_user)
        private val ivUser: ImageView = itemView.findViewById(R.id.iv_user)
        private val tvUser: TextView = itemView.findViewById(R.id.tv_user)

        fun bind() {
            ivUser.setImageResource(R.drawable.ic_round_right_arrow)
            tvUser.text = Resource.getString(R.string.community_more)

            // The listener field is read at click time, so setOnMoreClickListener also works when
            // it is called after binding.
            llUser.setOnThrottleClickListener {
                onMoreClickListener?.invoke()
            }
        }
    }

    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llUser: LinearLayout = itemView.findViewById(R.id.ll_user)
        private val flAvatarContainer: FrameLayout = itemView.findViewById(R.id.fl_avatar_container)
        private val ivUser: ImageView = itemView.findViewById(R.id.iv_user)
        private val tvUser: TextView = itemView.findViewById(R.id.tv_user)

        /**
         * The avatar falls back when it is null or empty, but the nickname only when it is null,
         * so an empty nickname shows as blank.
         */
        fun bind(shareUser: ShareUser) {
            // 头像为空时使用默认头像
            ivUser.load(shareUser.avatar?.takeIf { it.isNotEmpty() } ?: userCenterService?.getDefaultAvatar() ?: "")
            
            // 处理昵称，如果为空则使用默认值
            tvUser.text = shareUser.nickname ?: userCenterService?.getDefaultNickName() ?: ""
            // Runs on every bind because recycled holders keep the previous cell's background.
            updateSelectionState(shareUser)

            // The click captures this bind's shareUser, so a recycled holder selects the user it
            // currently shows.
            llUser.setOnThrottleClickListener {
                selectUser(shareUser)
            }
        }

        private fun updateSelectionState(shareUser: ShareUser) {
            if (selectedUser == shareUser) {
                flAvatarContainer.setBackgroundResource(R.drawable.bg_user_selected)
            } else {
                flAvatarContainer.background = null
            }
        }
    }
}
