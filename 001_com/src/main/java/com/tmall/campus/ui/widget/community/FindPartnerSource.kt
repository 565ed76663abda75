/*
 * Identifies the screen showing a post, which selects full or line-limited content.
 */
package com.tmall.campus.ui.widget.community

enum class FindPartnerSource {
    HOME_PAGE_TAB, PERSONAL_PAGE, POST_DETAIL, TOPIC_DETAIL, MEDIA_PREVIEW, MEDIA_PREVIEW_DETAIL
}
