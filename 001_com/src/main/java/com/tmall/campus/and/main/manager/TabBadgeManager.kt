package com.tmall.campus.and.main.manager

/**
 * Tab Badge Manager
 * Manages badge counts for bottom navigation tabs (flower and community)
 */
object TabBadgeManager {
    /**
     * Volatile, so a count written on one thread is seen by reads on others. Null means no count
     * was ever set, which differs from 0.
     */
    @JvmField
    @Volatile
    var flowerCount: Int? = null
    
    @JvmField
    @Volatile
    var communityCount: Int? = null

    /**
     * Set flower tab badge count
     * @param messageCount Flower message count
     */
    fun setFlowerBadge(messageCount: Int) {
        flowerCount = messageCount
    }

    /**
     * Set community tab badge count
     * @param messageCount Community message count
     */
    fun setCommunityBadge(messageCount: Int) {
        communityCount = messageCount
    }

    /**
     * Get flower tab badge count
     */
    fun getFlowerBadge(): Int? = flowerCount

    /**
     * Get community tab badge count
     */
    fun getCommunityBadge(): Int? = communityCount
}
