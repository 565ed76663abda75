/*
 * Supplies a new HomeListItemMapper on every call, so no instance is shared.
 */
package com.tmall.campus.home.main.ui

import com.tmall.campus.home.main.mapper.HomeListItemMapper

internal object MainRecyclerMapperProvider : () -> HomeListItemMapper {
    override fun invoke(): HomeListItemMapper {
        return HomeListItemMapper()
    }
}
