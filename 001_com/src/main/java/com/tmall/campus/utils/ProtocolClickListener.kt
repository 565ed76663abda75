package com.tmall.campus.utils

/**
 * Called when a highlighted keyword in the text is tapped, with the link mapped to it and the
 * keyword itself.
 */
interface ProtocolClickListener {
    /**
     * @param url 关键字对应的链接
     * @param keyword 关键字
     */
    fun onKeywordClick(url: String, keyword: String)
}
