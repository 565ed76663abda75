/*
 * Renders Expression items through BaseQuickAdapter, using the recent-use layout when recent is
 * true and the normal one otherwise. Each bind loads the item's cover from a local file path. Each
 * bind also attaches the touch listener that setOnItemTouchListener last stored, so rows bound
 * earlier keep the older listener until they are rebound.
 */
package com.tmall.campus.ui.expression

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.expression.bean.Expression
import com.tmall.campus.ui.expression.bean.ExpressionPackage

import java.io.File

class ExpressionAdapter(
    /**
     * 展示的表情包
     */
    private val expressPackage: ExpressionPackage?,
    /**
     * 是否渲染最近使用的表情
     */
    private val recent: Boolean = false
) : BaseQuickAdapter<Expression, ExpressionAdapter.ExpressionViewHolder>() {

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ExpressionViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies layout params.
        return ExpressionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                if (recent) R.layout.item_expression_recent else R.layout.item_expression,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: ExpressionViewHolder,
        position: Int,
        item: Expression?
    ) {
        expressPackage?.code
        item?.coverPath?.let {
            holder.iv.load(File(it))
        }
        // A null listener here removes any touch handling left on a recycled row.
        holder.itemView.setOnTouchListener(itemTouchListener)
    }

    private var itemTouchListener: View.OnTouchListener? = null

    /** Touches on every item go to [listener] (e.g. for press-and-hold previews). */
    fun setOnItemTouchListener(listener: View.OnTouchListener?) = apply {
        itemTouchListener = listener
    }

    class ExpressionViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both layouts need a view with id iv_emoji, or the non-null property fails when the
         * holder is created.
         */
        val iv: ImageView = itemView.findViewById(R.id.iv_emoji)
    }
}
