/*
 * Footer adapter that shows at most one "more official notes" entry, with its top padding taken
 * from topPaddingRes. bindEntry sets the icon from config and tags the view for exposure logging.
 * On click it logs the tap and opens the profile route for the configured uid with tabType 3.
 * bindEntry can also be called on a view outside this adapter. setVisible switches the list
 * between one Unit item and none.
 */
package com.tmall.campus.ainote

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

import com.didi.drouter.api.DRouter
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R.dimen
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.utils.DecryptUtil

class MoreOfficialNotesFooterAdapter(
    private val pageName: String = "page_note_home",
    @DimenRes private val topPaddingRes: Int = dimen.dp_24
) : BaseQuickAdapter<Unit, MoreOfficialNotesFooterAdapter.ViewHolder>() {

    companion object {
        /**
         * A single shared one-item list, so setVisible always submits the same instance.
         */
        private val SINGLE_ITEM = listOf(Unit)

        fun bindEntry(entryView: View, pageName: String = "page_note_home") {
            entryView.findViewById<ImageView>(R.id.iv_more_official_icon)?.load(
                ConfigUtils.readStringConfig("official_notes_avatar", "")
            )
            Logger.bindExposureTag(entryView, BlockEnum.NOTE_OFFICIAL_NOTE_ENTRY.block, "0")
            entryView.setOnThrottleClickListener {
                Logger.viewClick(pageName, BlockEnum.NOTE_OFFICIAL_NOTE_ENTRY.block)
                val uid = ConfigUtils.readStringConfig("official_notes_uid", "")
                // Without a configured uid the click is still logged, but no page opens.
                if (uid.isBlank()) {
                    return@setOnThrottleClickListener
                }
                DRouter.build("/user/profile")
                    .putExtra("uid", DecryptUtil.encryptUserId(uid))
                    .putExtra("tabType", "3")
                    .start(entryView.context)
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_more_official_notes, parent, false)
        // Only the top padding is replaced; the layout's other paddings are kept.
        view.setPadding(
            view.paddingLeft,
            context.resources.getDimensionPixelSize(topPaddingRes),
            view.paddingRight,
            view.paddingBottom
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: Unit?) {
        bindEntry(holder.itemView, pageName)
    }

    fun setVisible(visible: Boolean) {
        val list = if (visible) SINGLE_ITEM else emptyList()
        // A list is submitted only when its size differs from the current one. For example, when
        // hidden (0 items), setVisible(true) submits one item, and a repeated call changes
        // nothing.
        if (items !== list && items.size != list.size) {
            submitList(list)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
