/*
 * Click action for a shared card: it logs a card click on Page_chat, then opens the card's jump
 * URL through the navigator service.
 */
package com.tmall.campus.messager.chat

import android.net.Uri
import com.didi.drouter.api.DRouter
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.share.CardShareMessage
import com.tmall.campus.ui.enums.BlockEnum

class ShareCardHolderRefresh(
    private val card: CardShareMessage,
    private val adapter: ChatAdapter
) : () -> Unit {
    override fun invoke() {
        // A null jumpUrl skips both the log and navigation; an empty string still proceeds.
        if (card.jumpUrl == null) return
        Logger.viewClick(
            "Page_chat", BlockEnum.CARD_MESSAGE.block
        )
        DRouter.build(INavigator::class.java).service?.openPage(
            adapter.context,
            Uri.parse(card.jumpUrl)
        )
    }
}
