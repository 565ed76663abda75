/*
 * Exposes the promotion config refresh as a routed IConfigProvider service, handing each call to
 * GrandPromotionConfigProvider's background fetch.
 */
package com.tmall.campus.launcher.provider

import com.didi.drouter.annotation.Service
import com.tmall.campus.route.IConfigProvider

/**
 * 配置服务提供者实现
 */
@Service(function = [IConfigProvider::class])
class ConfigProvider : IConfigProvider {

    override fun getGrandPromotionConfig() {
        GrandPromotionConfigProvider.getGrandPromotionConfig()
    }
}
