/*
 * Renders AI note items as list cards and switches each card's status row according to the note's
 * status string. A full bind runs ViewHolder.bindData and then attaches the click, retry and
 * exposure handlers. A bind carrying the "payload_sync_progress" payload only rewrites the upload
 * or sync progress text. Each holder keeps two rotation animators and uploadRetrySessionId, and
 * every status update resets and rebuilds them, so a recycled view never keeps the previous note's
 * spinner or retry target. A tap on the upload row retries through OfflineSyncManager when a
 * failed status stored a session id; otherwise it runs the normal card click.
 */
package com.tmall.campus.ainote

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.didi.drouter.api.DRouter
import com.google.android.material.imageview.ShapeableImageView
import com.tmall.campus.ainote.audio.AudioTransRepository
import com.tmall.campus.ainote.audio.formatTranscriptDuration
import com.tmall.campus.ainote.bean.AINoteItem
import com.tmall.campus.ainote.offline.OfflineSyncManager
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.Router
import com.tmall.campus.ui.R as UIComponentsR
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.TimeUtils
import com.tmall.campus.utils.ToastUtils

import java.util.Locale

/**
 * 笔记列表适配器
 */
class NoteListAdapter : BaseQuickAdapter<AINoteItem, NoteListAdapter.ViewHolder>() {

    /**
     * dp2 is resolved once, when the companion object is first loaded, and is then reused as the
     * gap between a status icon and its text.
     */
    companion object {
        @JvmField
        val dp2 = Resource.getDimens(UIComponentsR.dimen.dp_2).toInt()
    }

    /**
     * All view lookups happen once, here in the constructor, so the bind and status methods only
     * change visibility, text and animations on these cached references.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvCourse: TextView = itemView.findViewById(R.id.tv_course)
        val clOfficialTag: ConstraintLayout = itemView.findViewById(R.id.cl_official_badge)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val ivAvatar: ShapeableImageView = itemView.findViewById(R.id.iv_avatar)
        val tvProfileName: TextView = itemView.findViewById(R.id.tv_profile_name)
        val vTag: View = itemView.findViewById(R.id.v_tag)
        val ivPrivate: ImageView = itemView.findViewById(R.id.iv_private)
        val llStatus: LinearLayout = itemView.findViewById(R.id.ll_status)
        val tvAudioDuration: TextView = itemView.findViewById(R.id.tv_audio_duration)
        val tvRecording: TextView = itemView.findViewById(R.id.tv_recording)
        val llTranslating: LinearLayout = itemView.findViewById(R.id.ll_translating)
        val ivTranslating: ImageView = itemView.findViewById(R.id.iv_translating)
        val llUpload: LinearLayout = itemView.findViewById(R.id.ll_upload)
        val ivUploadLoading: ImageView = itemView.findViewById(R.id.iv_upload_loading)
        val tvUpload: TextView = itemView.findViewById(R.id.tv_upload)
        val ivUploadRetry: ImageView = itemView.findViewById(R.id.iv_upload_retry)
        val vDivider: View = itemView.findViewById(R.id.v_divider)
        private val uploadLoadingDrawable = ivUploadLoading.drawable

        /**
         * Both animators are kept so that a later stop call can cancel them; a null value means
         * that spinner is not running.
         */
        var rotateAnimator: ObjectAnimator? = null
        var uploadRotateAnimator: ObjectAnimator? = null
        /**
         * renderSyncFailed sets this and updateNoteStatus clears it at the start of every status
         * update, so it is non-null only while the card shows a failure state.
         */
        var uploadRetrySessionId: String? = null

        /**
         * 控制列表底部分割线的显示/隐藏
         * @param visible true 显示分割线，false 隐藏分割线
         */
        fun setDividerVisible(visible: Boolean) {
            vDivider.visibility = if (visible) View.VISIBLE else View.GONE
        }

        fun setUploadRetryClickListener(fallback: View.OnClickListener) {
            // The session id is read when the tap happens, not when the listener is registered, so
            // the tap follows the most recent status render.
            llUpload.setOnThrottleClickListener {
                val sessionId = uploadRetrySessionId
                if (sessionId == null) {
                    fallback.onClick(llUpload)
                } else {
                    OfflineSyncManager.retry(sessionId)
                }
            }
        }

        /**
         * 非官方且无来源用户的笔记：点击头像/昵称走整行点击逻辑。
         */
        fun setNonOfficialClickListener(item: AINoteItem?, fallback: View.OnClickListener) {
            // When item is null, both checks pass: null is not equal to "OFFICIAL", and
            // isNullOrBlank is true for null. The fallback click is therefore attached in that
            // case too.
            if (item?.noteAttr != "OFFICIAL" &&
                item?.sourceHavanaIdEncrypted.isNullOrBlank()
            ) {
                ivAvatar.setOnClickListener(fallback)
                tvProfileName.setOnClickListener(fallback)
            } else if (item?.sourceHavanaIdEncrypted.isNullOrBlank()) {
                ivAvatar.setOnClickListener(null)
                ivAvatar.isClickable = false
                tvProfileName.setOnClickListener(null)
                tvProfileName.isClickable = false
            }
        }

        fun bindData(item: AINoteItem) {
            // Null title, group name and nickname become empty text. tvProfileName is overwritten
            // further down whenever a non-empty nickname exists.
            tvTitle.text = item.title ?: ""
            tvCourse.text = item.groupName ?: ""
            tvProfileName.text = item.sourceNickname ?: ""
            tvTime.text = formatGmtCreate(item.gmtCreate)

            // 官方笔记展示官方标签
            if (item.noteAttr == "OFFICIAL") {
                clOfficialTag.visible()
            } else {
                clOfficialTag.gone()
            }

            // Show private icon only when visibility == 1
            if (item.visibility == 1) {
                ivPrivate.visible()
            } else {
                ivPrivate.gone()
            }

            // Content (summary)
            val summary = item.summary?.takeIf { it.isNotBlank() }
            // takeIf with isNotBlank means a summary made only of whitespace hides the content
            // line, the same as a null summary.
            if (summary != null) {
                tvContent.visible()
                tvContent.text = summary
            } else {
                tvContent.gone()
            }

            val avatar = item.sourceAvatar
            // Only null hides the avatar. An empty string is still passed to load.
            if (avatar != null) {
                ivAvatar.visible()
                ivAvatar.load(avatar)
            } else {
                ivAvatar.gone()
            }

            // Colored block (vTag)
            vTag.backgroundTintList = ColorStateList.valueOf(
                Resource.safeParseColor(item.color, Resource.getColor(UIComponentsR.color.color_FF485E))
            )

            // Unlike the summary, only empty is rejected here. A whitespace-only nickname is still
            // shown inside the ai_note_source format.
            val sourceName = item.sourceNickname?.takeIf { it.isNotEmpty() }
            if (sourceName != null) {
                tvProfileName.visible()
                tvProfileName.text = Resource.getString(
                    UIComponentsR.string.ai_note_source,
                    sourceName
                )
            } else {
                tvProfileName.gone()
            }

            // The click is logged before DRouter opens the profile with the encrypted uid and
            // tabType "3". Both the avatar and the name share this one listener.
            if (!item.sourceHavanaIdEncrypted.isNullOrBlank()) {
                // 有来源用户：点击头像/昵称 → 用户主页
                val profileClickListener = View.OnClickListener { view ->
                    Logger.viewClick(
                        "page_note_home",
                        com.tmall.campus.ui.enums.BlockEnum.NOTE_OFFICIAL_NOTE_AVATAR.block
                    )
                    DRouter.build("/user/profile")
                        .putExtra("uid", item.sourceHavanaIdEncrypted)
                        .putExtra("tabType", "3")
                        .start(view.context)
                }
                ivAvatar.setOnClickListener(profileClickListener)
                tvProfileName.setOnClickListener(profileClickListener)
            }

            // This call must run before updateStatusVisibility, because that check reads the
            // visibilities that the status update has just set.
            updateNoteStatus(item)

            // 如果没有任何状态信息显示，隐藏整个 llStatus 区域
            updateStatusVisibility()
        }

        /**
         * 检查是否有任何状态信息显示，如果没有则隐藏 llStatus 区域
         */
        fun updateStatusVisibility() {
            // The avatar and the profile name count as status content too. The row therefore stays
            // visible for a shown avatar or name even when no status widget is visible.
            val hasVisibleContent =
                tvAudioDuration.visibility == View.VISIBLE ||
                tvRecording.visibility == View.VISIBLE ||
                llTranslating.visibility == View.VISIBLE ||
                llUpload.visibility == View.VISIBLE ||
                ivAvatar.visibility == View.VISIBLE ||
                tvProfileName.visibility == View.VISIBLE

            llStatus.visibility = if (hasVisibleContent) View.VISIBLE else View.GONE
        }

        fun startRotateAnimation() {
            // Stopping first means repeated calls never leave two animators spinning the same
            // view. Each turn takes 1000 ms, repeats forever and runs at constant speed.
            stopRotateAnimation()
            rotateAnimator = ObjectAnimator.ofFloat(ivTranslating, View.ROTATION, 0f, 360f).apply {
                duration = 1000
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }

        fun stopRotateAnimation() {
            rotateAnimator?.cancel()
            rotateAnimator = null
            // Resetting the rotation stops the icon from staying tilted at whatever angle the
            // cancelled animation reached.
            ivTranslating.rotation = 0f
        }

        fun startUploadRotateAnimation() {
            // This mirrors startRotateAnimation but drives ivUploadLoading through its own
            // animator, so the two spinners can be stopped independently.
            stopUploadRotateAnimation()
            uploadRotateAnimator = ObjectAnimator.ofFloat(ivUploadLoading, View.ROTATION, 0f, 360f).apply {
                duration = 1000
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }

        fun stopUploadRotateAnimation() {
            uploadRotateAnimator?.cancel()
            uploadRotateAnimator = null
            ivUploadLoading.rotation = 0f
        }

        fun updateNoteStatus(item: AINoteItem) {
            // Clearing the id first means any status other than the two failure states leaves the
            // upload row tap on the fallback card click.
            uploadRetrySessionId = null
            when (item.status) {
                "DONE" -> {
                    // 隐藏掉实时转译部分
                    tvRecording.gone()
                    llTranslating.gone()
                    llUpload.gone()
                    stopRotateAnimation()
                    stopUploadRotateAnimation()

                    // 显示音频时长 - 左侧加icon
                    val durationMs = item.audioDurationMs
                    // A null or zero duration hides the label, so a finished note with no audio
                    // shows no duration.
                    if (durationMs != null && durationMs != 0L) {
                        tvAudioDuration.visible()
                        tvAudioDuration.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_audio, 0, 0, 0)
                        tvAudioDuration.compoundDrawablePadding = dp2
                        tvAudioDuration.text = formatTranscriptDuration(durationMs)
                    } else {
                        tvAudioDuration.gone()
                    }
                }

                // 录制中 - 左侧加icon
                "STREAMING" -> {
                    tvRecording.visible()
                    tvRecording.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ai_note_recording, 0, 0, 0)
                    tvRecording.compoundDrawablePadding = dp2
                    llTranslating.gone()
                    tvAudioDuration.gone()
                    llUpload.gone()
                    stopRotateAnimation()
                    stopUploadRotateAnimation()
                }

                "ANALYZING" -> {
                    // 隐藏掉实时转译部分
                    tvRecording.gone()
                    tvAudioDuration.gone()
                    llUpload.gone()
                    llTranslating.visible()
                    stopUploadRotateAnimation()
                    startRotateAnimation()
                }

                "UPLOADING" -> {
                    // UPLOADING and SYNCING share one layout and differ only in the format string
                    // used for the progress text.
                    renderSyncProgress(item, R.string.note_upload_progress_format)
                }

                "SYNCING" -> {
                    renderSyncProgress(item, R.string.note_sync_progress_format)
                }

                "SYNC_PAUSED" -> {
                    renderSyncPaused()
                }

                "SYNC_FAILED" -> {
                    renderSyncFailed(item, R.string.note_sync_failed)
                }

                "UPLOAD_FAILED" -> {
                    renderSyncFailed(item, R.string.note_upload_failed)
                }

                else -> {
                    // Unknown or null statuses hide every status widget and stop both spinners.
                    // Only avatar or name can then keep the status row visible.
                    tvRecording.gone()
                    llTranslating.gone()
                    tvAudioDuration.gone()
                    llUpload.gone()
                    stopRotateAnimation()
                    stopUploadRotateAnimation()
                }
            }
        }

        /**
         * Shows a grey progress pill with a spinning loader and no retry icon. Null byte counts
         * count as 0. For example, 0 of null becomes "0KB" and "0KB" in the format.
         */
        fun renderSyncProgress(item: AINoteItem, progressFormatRes: Int) {
            tvRecording.gone()
            llTranslating.gone()
            tvAudioDuration.gone()
            stopRotateAnimation()
            llUpload.visible()
            llUpload.setBackgroundResource(R.drawable.bg_ai_note_translating)
            tvUpload.setTextColor(Resource.getColor(UIComponentsR.color.color_999999))
            val (transferred, total) = formatSyncProgress(
                item.syncTransferred ?: 0L,
                item.syncTotal ?: 0L
            )
            tvUpload.text = Resource.getString(progressFormatRes, transferred, total)
            ivUploadLoading.visible()
            ivUploadLoading.setImageDrawable(uploadLoadingDrawable)
            ivUploadRetry.gone()
            startUploadRotateAnimation()
        }

        /**
         * The loader view stays visible but shows the pause image and does not rotate, because its
         * animator is stopped above.
         */
        fun renderSyncPaused() {
            tvRecording.gone()
            llTranslating.gone()
            tvAudioDuration.gone()
            stopRotateAnimation()
            stopUploadRotateAnimation()
            llUpload.visible()
            llUpload.setBackgroundResource(R.drawable.bg_ai_note_translating)
            tvUpload.setTextColor(Resource.getColor(UIComponentsR.color.color_999999))
            tvUpload.text = Resource.getString(R.string.note_sync_paused)
            ivUploadLoading.visible()
            ivUploadLoading.setImageResource(R.drawable.ainote_sync_pause)
            ivUploadRetry.gone()
        }

        /**
         * This lightweight path only replaces the text for UPLOADING and SYNCING. It relies on an
         * earlier full bind having already laid out the progress pill. Any other status falls back
         * to a full status update plus the visibility recheck.
         */
        fun updateSyncProgressOnly(item: AINoteItem) {
            val (progressFormatRes, isSyncProgress) = when (item.status) {
                "UPLOADING" -> R.string.note_upload_progress_format to true
                "SYNCING" -> R.string.note_sync_progress_format to true
                else -> 0 to false
            }
            if (!isSyncProgress) {
                updateNoteStatus(item)
                updateStatusVisibility()
                return
            }
            val (transferred, total) = formatSyncProgress(
                item.syncTransferred ?: 0L,
                item.syncTotal ?: 0L
            )
            tvUpload.text = Resource.getString(progressFormatRes, transferred, total)
        }

        /**
         * Shows a red pill with red text and the retry icon in place of the loader. Storing
         * localSessionId makes the upload row tap retry that session. A null localSessionId leaves
         * the tap on the fallback click.
         */
        fun renderSyncFailed(item: AINoteItem, @StringRes textRes: Int) {
            tvRecording.gone()
            llTranslating.gone()
            tvAudioDuration.gone()
            stopRotateAnimation()
            stopUploadRotateAnimation()
            llUpload.visible()
            llUpload.setBackgroundResource(R.drawable.bg_ai_note_recording)
            tvUpload.setTextColor(Resource.getColor(UIComponentsR.color.color_FF485E))
            tvUpload.text = Resource.getString(textRes)
            ivUploadLoading.gone()
            ivUploadRetry.visible()
            uploadRetrySessionId = item.localSessionId
        }

        /** 格式化 gmtCreate 时间戳为 yyyy.MM.dd HH:mm */
        fun formatGmtCreate(raw: String?): String {
            // Blank input gives empty text. A value that is not numeric is returned unchanged. A
            // numeric value is treated as a timestamp and formatted by TimeUtils.
            if (raw.isNullOrBlank()) return ""
            val ts = raw.toLongOrNull() ?: return raw
            return TimeUtils.formatTimestamp(ts, "yyyy.MM.dd HH:mm")
        }

        /**
         * 显示逻辑：
         * 1. < 1MB: KB/KB
         * 2. >= 1MB: MB/MB
         */
        fun formatSyncProgress(transferred: Long, total: Long): Pair<String, String> {
            // Negative values are clamped to 0. The unit is chosen from the total alone, so both
            // values share one unit. For example, 300000 of 800000 gives "292KB" and "781KB",
            // while 512000 of 2097152 gives "0.5MB" and "2.0MB".
            val safeTotal = total.coerceAtLeast(0L)
            val safeTransferred = transferred.coerceAtLeast(0L)
            return if (safeTotal >= 1024L * 1024L) {
                formatMb(safeTransferred) to formatMb(safeTotal)
            } else {
                formatKb(safeTransferred) to formatKb(safeTotal)
            }
        }

        /**
         * Locale.US keeps the decimal separator a dot whatever the device locale is. The value is
         * rounded to one decimal place.
         */
        fun formatMb(bytes: Long): String =
            String.format(Locale.US, "%.1fMB", bytes.toDouble() / (1024.0 * 1024.0))

        /**
         * Integer division truncates, so 1023 bytes shows as "0KB" and 2047 bytes as "1KB".
         */
        fun formatKb(bytes: Long): String =
            "${bytes / 1024}KB"
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent is passed so the layout params are resolved, but attachToRoot is false
        // because RecyclerView adds the view itself.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ai_note, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: AINoteItem?) {
        // A null item skips bindData, but the handlers below are still attached and simply do
        // nothing for it.
        item?.let { holder.bindData(it) }

        val listener = View.OnClickListener {
            item ?: return@OnClickListener
            // A note that exists only locally, with a session id and no noteId, never opens a
            // page. It shows a toast for in-progress or paused sync, and does nothing for any
            // other status.
            if (item.localSessionId != null && item.noteId == null) {
                when (item.status) {
                    "UPLOADING",
                    "SYNCING" -> ToastUtils.showToast(Resource.getString(R.string.note_syncing_toast))
                    "SYNC_PAUSED" -> ToastUtils.showToast(Resource.getString(R.string.note_sync_paused_toast))
                }
            } else if (item.status == "STREAMING" && AudioTransRepository.isSessionActive()) {
                Router.navigation(holder.itemView.context, "/ainote/recording")
            } else {
                Router.navigation(
                    holder.itemView.context,
                    "/ainote/detail",
                    bundleOf(
                        "noteId" to item.noteId.toString(),
                        "title" to item.title,
                        "status" to item.status
                    )
                )
            }
        }
        // Every card tap is logged with position-based tracking arguments and then handed to the
        // shared listener, so all entry points take the same route.
        holder.itemView.setOnThrottleClickListener {
            Logger.viewClick(
                "page_note_home",
                BlockEnum.NOTE_LIST_CARD.block,
                item?.let { UTDataUtil.getArgsData(position, it) }
            )
            listener.onClick(holder.itemView)
        }

        // The same listener also serves as the fallback for avatar and name taps, and for upload
        // row taps when no retry session is stored.
        holder.setNonOfficialClickListener(item, listener)
        holder.setUploadRetryClickListener(listener)

        // item view 底部分割线显示规则
        holder.setDividerVisible(position < itemCount - 1)

        if (item != null) {
            // The exposure tag uses the position, so the same note rebound at a new position
            // reports under a new index.
            Logger.bindExposureTag(
                holder.itemView,
                BlockEnum.NOTE_LIST_CARD.block,
                "tmindex$position",
                UTDataUtil.getArgsData(position, item)
            )
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: AINoteItem?, payloads: List<Any>) {
        // Only an exact "payload_sync_progress" entry with a non-null item takes the text-only
        // path. Every other bind goes through the base adapter.
        if (item != null && payloads.contains("payload_sync_progress")) {
            holder.updateSyncProgressOnly(item)
            return
        }
        super.onBindViewHolder(holder, position, item, payloads)
    }
}
