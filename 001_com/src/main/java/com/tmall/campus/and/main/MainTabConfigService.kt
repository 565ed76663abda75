/*
 * Registered as the IMainTabConfig service; it reports true only when both the community tab and
 * the Wd tab are enabled.
 */
package com.tmall.campus.and.main

import com.didi.drouter.annotation.Service
import com.tmall.campus.and.main.manager.MainTabManager
import com.tmall.campus.route.IMainTabConfig

@Service(function = [IMainTabConfig::class])
class MainTabConfigService : IMainTabConfig {

    override fun existMallAndCommunityTab(): Boolean {
        return MainTabManager.enableCommunityTab() && MainTabManager.enableWdTab()
    }

}
