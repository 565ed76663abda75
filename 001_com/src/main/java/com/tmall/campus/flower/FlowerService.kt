/*
 * Provides FlowerRepository to other modules as the ISendFlowerProvider service that DRouter
 * registers. It reads the cached flower amount, refreshes it and forwards send requests.
 */
package com.tmall.campus.flower

import com.didi.drouter.annotation.Service
import com.tmall.campus.ui.widget.dialog.ISendFlowerProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Service(function = [ISendFlowerProvider::class])
class FlowerService : ISendFlowerProvider {
    override suspend fun getFlowerCountSync(): Int {
        // Refreshes on IO, then reads flowerInfo; if the info or its amount is missing, the result
        // is 0.
        return withContext(Dispatchers.IO) {
            FlowerRepository.getLatestFlowers()
            FlowerRepository.flowerInfo.value?.amount?:0
        }
    }

    override val flowerCount: Int get() {
        return FlowerRepository.flowerInfo.value?.amount?:0
    }

    override suspend fun sendFlowers(bizType: String, bizId: String, amount: Int, callback: ((Boolean, Int, String) -> Unit)?) {
        // Wraps the callback so that a null message reaches the caller as an empty string.
        FlowerRepository.sendFlower(bizType, bizId, amount, callback?.let { cb -> { ok: Boolean, n: Int, msg: String? -> cb(ok, n, msg ?: "") } })
    }

}
