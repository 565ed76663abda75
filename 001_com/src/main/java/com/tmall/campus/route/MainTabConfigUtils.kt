/*
 * Returns false when DRouter finds no IMainTabConfig service, otherwise that service's
 * existMallAndCommunityTab answer.
 */
package com.tmall.campus.route

import com.didi.drouter.api.DRouter

object MainTabConfigUtils {

    fun mainTabConfig(): Boolean {
        val mainTabConfigService =
            DRouter.build(IMainTabConfig::class.java).service ?: return false
        return mainTabConfigService.existMallAndCommunityTab()
    }
}
