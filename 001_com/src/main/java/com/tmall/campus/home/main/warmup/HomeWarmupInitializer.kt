/*
 * Registered as an app-create initializer, it runs the deserializer warm-up on an IO coroutine,
 * and only in the main process, so app start does not wait for it.
 */
package com.tmall.campus.home.main.warmup

import com.didi.drouter.annotation.Service
import com.tmall.campus.route.AppCreateInitializer
import com.tmall.campus.utils.ProcessUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Service(function = [AppCreateInitializer::class])
class HomeWarmupInitializer : AppCreateInitializer {
    override fun onCreate() {
        if (!ProcessUtils.isMainProcess) return
        GlobalScope.launch(Dispatchers.IO) {
            MainPageDeserializerWarmup.warmUp()
        }
    }
}
