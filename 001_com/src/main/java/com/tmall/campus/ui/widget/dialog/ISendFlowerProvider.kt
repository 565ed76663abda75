package com.tmall.campus.ui.widget.dialog

/**
 * description：送小红花提供者
 */
interface ISendFlowerProvider {
    /**
     * 获取库存余量
     */
    val flowerCount: Int

    /**
     * 同步获取库存余量
     */
    suspend fun getFlowerCountSync(): Int?

    /**
     * 送花内容业务实现
     */
    suspend fun sendFlowers(
        bizType: String,
        bizId: String,
        amount: Int,
        callback: ((Boolean,Int,String)->Unit)? = null
    )
}
