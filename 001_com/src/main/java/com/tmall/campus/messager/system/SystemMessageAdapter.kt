/*
 * Adapter for a list of system messages. getItemViewType reads the custom content type from each
 * item's origin message, and onCreateViewHolder picks a layout from it. A type of 101 gets the
 * system layout; anything else gets a fallback layout. onBindViewHolder passes the item to the
 * holder's refresh. SystemHolder fills or hides each optional field, and UnknownViewHolder shows
 * only the time and sends taps to the app market.
 */
package com.tmall.campus.messager.system

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.dingpaas.aim.AIMMsgContent
import com.alibaba.dingpaas.aim.AIMMsgCustomContent
import com.didi.drouter.api.DRouter
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.R
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.DeviceUtils

class SystemMessageAdapter : BaseQuickAdapter<SystemMessageInfo, SystemMessageAdapter.BaseChatViewHolder>() {

    companion object {
        /**
         * Only this view type selects SystemHolder and the system layout.
         */
        const val TYPE_SYSTEM = 101
        /**
         * Returned when the item or its custom content is missing. Like every value other than
         * TYPE_SYSTEM, it leads to the unknown layout.
         */
        const val TYPE_UNKNOWN = 0
    }


    override fun getItemViewType(
        position: Int,
        list: List<SystemMessageInfo>
    ): Int {
        // A null item here falls back to the unknown type instead of failing.
        val item = getItem(position) ?: return TYPE_UNKNOWN
        val content: AIMMsgContent? = item.origin.content
        // The custom content type decides which holder is used
        val customContent: AIMMsgCustomContent? = content?.customContent
        // For example, customContent.type 101 gives a SystemHolder, while a type of 7 or a null
        // content gives an UnknownViewHolder.
        return customContent?.type ?: TYPE_UNKNOWN
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): BaseChatViewHolder {
        return if (viewType == TYPE_SYSTEM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_system, parent, false)
            SystemHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_system_unkown, parent, false)
            UnknownViewHolder(view)
        }
    }

    override fun onBindViewHolder(
        holder: BaseChatViewHolder,
        position: Int,
        item: SystemMessageInfo?
    ) {
        // The row is bound from getItem(position), not from the item parameter. If no item is
        // found, refresh is skipped, so a recycled view keeps whatever it showed before.
        val chatInfo = getItem(position) ?: return
        holder.refresh(chatInfo)
    }

    /**
     * The base refresh does nothing, so holders that do not override it show the layout unchanged.
     */
    open inner class BaseChatViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        open fun refresh(itemInfo: SystemMessageInfo) {}
    }

    inner class SystemHolder(view: View) : BaseChatViewHolder(view) {
        private val chatTimeTv: TextView by lazy {
            itemView.findViewById(R.id.chat_time_tv)
        }
        private val contentTv: TextView by lazy {
            itemView.findViewById(R.id.content_tv)
        }
        private val contentIv: ImageView by lazy {
            itemView.findViewById(R.id.content_iv)
        }
        val actionTv: TextView by lazy {
            itemView.findViewById(R.id.action_tv)
        }
        private val ivHeader: ImageView by lazy {
            itemView.findViewById(R.id.iv_header)
        }
        val tvHeader: TextView by lazy {
            itemView.findViewById(R.id.tv_header)
        }
        private val divider: View by lazy {
            itemView.findViewById(R.id.divider)
        }

        /**
         * Every optional field is handled the same way. It is filled and made visible when
         * non-null and non-empty, and hidden otherwise, so a recycled row never keeps a previous
         * message's value.
         */
        override fun refresh(itemInfo: SystemMessageInfo) {
            contentTv.text = itemInfo.message

            itemInfo.imageUrl?.takeIf { it.isNotEmpty() }
                ?.let {
                    contentIv.load(it)
                    contentIv.visible()
                } ?: contentIv.gone()

            itemInfo.timeStr?.takeIf { it.isNotEmpty() }
                ?.let { chatTimeTv.text = itemInfo.timeStr; chatTimeTv.visible() }
                ?: chatTimeTv.gone()

            // The click listener is attached only when action text exists. A tap with an empty or
            // null actionUrl does nothing, and the click is logged only when a URL is present.
            itemInfo.actionText?.takeIf { it.isNotEmpty() }?.let { actionText ->
                actionTv.text = actionText
                actionTv.visible()
                divider.visible()
                actionTv.setOnClickListener {
                    itemInfo.actionUrl?.takeIf { it.isNotEmpty() }?.let {
                        // If the navigator service is null, no page opens, but the click is still
                        // logged.
                        DRouter.build(INavigator::class.java).getService()
                            ?.openPage(context, Uri.parse(it))
                        Logger.viewClick(
                            "Page_zdzmessage_notice",
                            BlockEnum.SYSTEM_MESSAGE_OPEN.block,
                            UTDataUtil.getArgsData(null, itemInfo)
                        )
                    }
                }
            } ?: run {
                actionTv.gone()
                // The divider becomes invisible rather than gone, so it keeps its space in the
                // layout.
                divider.invisible()
            }

            itemInfo.icon?.takeIf { it.isNotEmpty() }
                ?.let {
                    ivHeader.load(it)
                    ivHeader.visible()
                } ?: ivHeader.gone()

            itemInfo.title?.takeIf { it.isNotEmpty() }
                ?.let {
                    tvHeader.text = it
                    tvHeader.visible()
                } ?: tvHeader.gone()
        }
    }

    inner class UnknownViewHolder(view: View) : BaseChatViewHolder(view) {
        private val chatTimeTv: TextView by lazy {
            itemView.findViewById(R.id.chat_time_tv)
        }
        private val contentContainer: View by lazy {
            itemView.findViewById(R.id.content_container)
        }

        override fun refresh(itemInfo: SystemMessageInfo) {
            // This calls the base no-op refresh, so only the lines below change the row.
            super.refresh(itemInfo)
            itemInfo.timeStr?.takeIf { it.isNotEmpty() }
                ?.let { chatTimeTv.text = itemInfo.timeStr; chatTimeTv.visible() }
                ?: chatTimeTv.gone()
            // The listener is set again on each bind and replaces the previous one. Tapping
            // anywhere in the content area opens the app market.
            contentContainer.setOnClickListener {
                DeviceUtils.goToAppMarket()
            }
        }
    }
}
