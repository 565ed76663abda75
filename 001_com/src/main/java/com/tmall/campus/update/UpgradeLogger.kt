/*
 * Reports upgrade prompt events to Logger under the module "upgrade". The download point takes ids
 * 2900 to 2902 and the install point takes ids 2903 to 2905, each covering show, confirm and
 * cancel, followed by any extra string arguments.
 */
package com.tmall.campus.update

import com.tmall.campus.logger.Logger

object UpgradeLogger {
    private const val MODULE = "upgrade"
    private const val POINT_DOWNLOAD = "download"
    private const val POINT_INSTALL = "install"

    const val EVENT_DOWNLOAD_SHOW = 2900
    const val EVENT_DOWNLOAD_CONFIRM = 2901
    const val EVENT_DOWNLOAD_CANCEL = 2902

    const val EVENT_INSTALL_SHOW = 2903
    const val EVENT_INSTALL_CONFIRM = 2904
    const val EVENT_INSTALL_CANCEL = 2905

    fun reportDownload(eventId: Int, vararg args: String) {
        Logger.info(MODULE, POINT_DOWNLOAD, eventId, true, *args)
    }

    fun reportInstall(eventId: Int, vararg args: String) {
        Logger.info(MODULE, POINT_INSTALL, eventId, true, *args)
    }
}
