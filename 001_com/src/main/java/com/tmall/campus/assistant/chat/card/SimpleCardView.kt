/*
 * Turns an assistant reply, given as a JSON array string, into a card with a logo, a title and one
 * main button. refresh parses the string into ListCardView.ListCardItem objects and hands them to
 * setData, which reads only the first element. Tapping the button opens that item's url through
 * the INavigator service, looked up lazily from DRouter.
 */
package com.tmall.campus.assistant.chat.card

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.assistant.R
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible

import kotlin.jvm.JvmOverloads

/**
 * 助手回复的简易界面
 * 包含有logo、标题内容、一个主要按钮
 * 点击按钮跳转到按钮配置的链接
 */
class SimpleCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), IAICardView {

    /**
     * Views are found lazily, so they only resolve after init has inflated view_card_simple into
     * this frame.
     */
    private val tvButton: TextView by lazy {
        findViewById(R.id.tv_button)
    }

    private val ivLogo: ImageView by lazy {
        findViewById(R.id.iv_logo)
    }

    private val tvTitle: TextView by lazy {
        findViewById(R.id.tv_title)
    }

    /**
     * If no INavigator service is registered this is null, and button clicks then do nothing.
     */
    private val navigator: INavigator? by lazy {
        DRouter.build(INavigator::class.java).getService()
    }

    init {
        inflate(context, R.layout.view_card_simple, this)
    }

    override fun refresh(item: String?) {
        if (item == null) return
        // A null item or a null parse result leaves the card's current contents unchanged.
        JSON.parseArray(item, ListCardView.ListCardItem::class.java)?.let { setData(it) }
    }

    fun setData(data: List<ListCardView.ListCardItem>) {
        // An empty list sets nothing; any items after the first are ignored.
        data.firstOrNull()?.let { item ->
            item.icon?.let { icon ->
                ivLogo.load(icon, R.drawable.ic_simple_card)
            }

            // A null title keeps whatever text the view already shows.
            item.title?.let { editText ->
                tvTitle.text = editText
            }

            item.mainButton?.let { button ->
                // 主要按钮设置
                tvButton.visible()
                tvButton.text = button.text
            } ?: run {
                tvButton.gone()
            }
            // The listener is attached even when the button is hidden; it reads mainButton at
            // click time and skips a missing url.
            tvButton.setOnThrottleClickListener {
                item.mainButton?.let { button ->
                    button.url?.let { url ->
                        navigator?.openPage(context, Uri.parse(url))
                    }
                }
            }
        }
    }
}
