/*
 * Adapter that fills each row with a formatted segment timestamp and its text, dimming text whose
 * segment is not final.
 */
package com.tmall.campus.ainote.audio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ainote.R
import com.chad.library.adapter4.BaseQuickAdapter

/**
 * 音频转写片段列表适配器
 *
 * 职责：渲染单条转写片段（时间 + 文本）。
 */
class AudioTransAdapter : BaseQuickAdapter<TranscriptSegment, AudioTransAdapter.SegmentHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): SegmentHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_audio_trans_segment, parent, false)
        return SegmentHolder(view)
    }

    override fun onBindViewHolder(holder: SegmentHolder, position: Int, item: TranscriptSegment?) {
        // A null item leaves the holder untouched, so a recycled row keeps whatever it showed
        // before.
        item?.let { holder.bind(it) }
    }

    /**
     * 转写片段 ViewHolder
     */
    class SegmentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        @JvmField
        val tvTime: TextView = itemView.findViewById(R.id.tv_segment_time)
        @JvmField
        val tvText: TextView = itemView.findViewById(R.id.tv_segment_text)

        fun bind(item: TranscriptSegment) {
            tvTime.text = formatTranscriptDuration(item.timestampMs)
            // Alpha is set on every bind, in both branches. A recycled row that last showed a
            // non-final segment therefore returns to full opacity when bound to a final one.
            tvText.text = item.text
            // 非 final 文本以半透明显示，提示"可能更新中"
            tvText.alpha = if (item.isFinal) 1f else 0.6f
        }
    }
}
