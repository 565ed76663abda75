package com.tmall.campus.scancode.activity

import com.didi.drouter.api.DRouter

/**
 * Navigate to the photo-solve history page.
 */
val HistoryLauncher: () -> Unit = {
    DRouter.build("/photoSolve/history").start()
}
