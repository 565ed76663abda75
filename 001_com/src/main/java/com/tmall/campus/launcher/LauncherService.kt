/*
 * DRouter service for ILauncher whose launchTracker marks the ad-show point in LaunchTracker.
 */
package com.tmall.campus.launcher

import com.didi.drouter.annotation.Service
import com.tmall.campus.ad.ILauncher
import com.tmall.campus.launcher.track.LaunchTracker

@Service(function = [ILauncher::class])
class LauncherService: ILauncher {

    override fun launchTracker() {
        LaunchTracker.reachAdShow()
    }
}
