/*
 * Maps card type strings to view classes, builds a card view by reflection and passes it the
 * component's data, and gives each known type a numeric id. Unknown types and any creation failure
 * yield a version upgrade card.
 */
package com.tmall.campus.assistant.chat.card

import android.content.Context
import android.view.View
import com.tmall.campus.assistant.session.bean.AICardDataComponent
import com.tmall.campus.assistant.settings.AISettingsProvider
import java.util.concurrent.atomic.AtomicInteger

object CardViewProvider {

    private val localCardsMap = mapOf(
        "list_card" to ListCardView::class.java,
        "choose_campus" to CampusChooseView::class.java,
        "simple_card" to SimpleCardView::class.java,
        "online_product" to OnlineProductCardView::class.java,
        "a2ui" to A2UICardView::class.java,
    )

    /**统一定义业务卡片的类型ID*/
    private val cardIdCreator = AtomicInteger(1000)
    /**
     * Ids follow map order from 1000, so list_card gets 1000 and a2ui gets 1004; getCardTypeId
     * returns 0 for null or unknown types.
     */
    private val supportCardIds = localCardsMap.keys.map { it to cardIdCreator.getAndIncrement() }.toMap()
    val supportCards = (AISettingsProvider.getSupportCards() ?: localCardsMap.keys.toList()).map { "<${it}/>" }

    @Suppress("UNCHECKED_CAST")
    fun getTargetCard(context: Context, component: AICardDataComponent?): View {
        return try {
            // Each card class needs a public constructor taking only a Context.
            component?.itemType?.
            let { localCardsMap[it] }?.getConstructor(Context::class.java)?.newInstance(context)?.let {
                (it as? IAICardView)?.refresh(component.itemData)
                it as View
            } ?: VersionUpgradeView(context)
        } catch (e: Exception) {
            e.printStackTrace()
            // 卡片创建异常时展示版本升级卡片
            VersionUpgradeView(context)
        }
    }

    fun getCardTypeId(cardType: String?): Int {
        return supportCardIds[cardType] ?: 0
    }

}
