/*
 * Renders a post's note as a bordered card that opens the note's link when tapped. The child views
 * are inflated and looked up once in init. bindData then fills them from PostInfo.noteInfo, hides
 * the whole card when that is null, and hides optional rows whose text is blank. Every visibility
 * is set explicitly on each bind, so one card can be rebound to different posts.
 */
package com.tmall.common.community

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.didi.drouter.api.DRouter
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.community.CommunityUIUtils

/**
 * 笔记卡片。
 *
 * 点击时通过 [com.didi.drouter.api.DRouter] 获取 [INavigator] 打开笔记的 schemeUrl。
 */
class NoteCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) : ConstraintLayout(context, attrs, defStyle) {

    private val tvTitle: TextView
    private val tvSummary: TextView
    private val tvGroup: TextView
    private val ivAvatar: ImageView
    private val tvFrom: TextView
    private val llDuration: LinearLayout
    private val tvDuration: TextView

    init {
        setBackgroundResource(R.drawable.bg_white_stroke_e1e1e1_corner_8)
        // With attachToRoot set to true, the layout's views become children of this
        // ConstraintLayout, and the returned root is this view, so the lookups below find them.
        val root = LayoutInflater.from(context).inflate(R.layout.layout_note_card, this, true)
        tvTitle = root.findViewById(R.id.tv_note_title)
        tvSummary = root.findViewById(R.id.tv_note_summary)
        tvGroup = root.findViewById(R.id.tv_note_group)
        ivAvatar = root.findViewById(R.id.iv_note_avatar)
        tvFrom = root.findViewById(R.id.tv_note_from)
        llDuration = root.findViewById(R.id.ll_note_duration)
        tvDuration = root.findViewById(R.id.tv_note_duration)
    }

    fun bindData(postInfo: PostInfo) {
        val info = postInfo.noteInfo
        // With no note, the card goes GONE but keeps its previous texts and click listener.
        if (info == null) {
            gone()
            return
        }
        visible()
        tvTitle.text = info.noteTitle.orEmpty()
        tvSummary.text = info.summary.orEmpty()
        tvGroup.text = info.groupName.orEmpty()

        // isNullOrBlank also hides whitespace-only values, even though orEmpty above still
        // assigned them as text.
        tvGroup.visibility = if (info.groupName.isNullOrBlank()) GONE else View.VISIBLE
        tvSummary.visibility = if (info.summary.isNullOrBlank()) GONE else View.VISIBLE

        val duration = info.audioDurationMs
        // audioDurationMs is handled as a string here. A null or blank value hides the whole
        // duration row; otherwise CommunityUIUtils.formatDurationHms formats it.
        if (duration.isNullOrBlank()) {
            llDuration.gone()
        } else {
            llDuration.visible()
            tvDuration.text = CommunityUIUtils.formatDurationHms(duration)
        }

        tvFrom.text = context.getString(R.string.note_card_author, info.authorNickName.orEmpty())
        ivAvatar.load(
            info.authorAvatarUrl.orEmpty(),
            com.tmall.campus.ui.R.drawable.avatar_placeholder,
            isCircle = true,
        )

        // Each bind replaces the listener, and the lambda captures this bind's info, so a rebound
        // card opens the latest note. A blank schemeUrl or a missing INavigator service makes the
        // tap do nothing.
        setOnThrottleClickListener {
            val schemeUrl = info.schemeUrl
            if (!schemeUrl.isNullOrBlank()) {
                val navigator = DRouter.build(INavigator::class.java).service
                navigator?.openPage(context, Uri.parse(schemeUrl))
            }
        }
    }
}
