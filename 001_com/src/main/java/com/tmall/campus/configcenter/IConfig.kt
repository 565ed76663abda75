package com.tmall.campus.configcenter

/**
 * 配置获取接口
 */
interface IConfig {

    /**
     * 获取配置
     *
     * @param key   配置key
     * @return 配置value或者null
     */
    @Throws(ConfigNotFoundException::class)
    fun load(key: String): String?


    fun observe(key: String, configListener: IConfigListener)

    /**
     * Detaches the listener from every key it was observing.
     */
    fun unObserve(configListener: IConfigListener)

}
