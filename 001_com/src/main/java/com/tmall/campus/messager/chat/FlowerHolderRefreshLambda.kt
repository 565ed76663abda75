/*
 * Click handler that hands one randomly chosen holder message to the adapter's flower thanks
 * listener, if set.
 */
package com.tmall.campus.messager.chat

import android.view.View
import kotlin.random.Random

internal class FlowerHolderRefreshLambda(
    private val holder: ChatAdapter.FlowerHolder,
    private val adapter: ChatAdapter
) : (View) -> Unit {
    override fun invoke(it: View) {
        // With three messages the index is 0, 1 or 2.
        val index = Random.nextInt(holder.messages.size)
        adapter.flowerThanksListener?.onFlowerThanksClick(holder.messages[index])
    }
}
