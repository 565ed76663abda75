/*
 * Lets card views receive their data string after construction.
 */
package com.tmall.campus.assistant.chat.card

/**
 * AI会话内容卡片实现的接口
 * */
interface IAICardView {

    fun refresh(item: String?)
}
