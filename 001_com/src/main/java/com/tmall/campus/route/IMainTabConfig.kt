/*
 * Contract that answers synchronously whether both mall and community home tabs exist.
 */
package com.tmall.campus.route

/**
 *
 * 首页Tab配置
 *
 **/
interface IMainTabConfig {

    fun existMallAndCommunityTab(): Boolean

}
