/*
 * Calls CampusAd.resetGridleProgramAd first, then refresh(true) on the fragment.
 */
package com.tmall.campus.home.main.ui

import com.tmall.campus.ad.CampusAd

internal suspend fun onRefreshEvent(fragment: MainFragment) {
    CampusAd.resetGridleProgramAd()
    fragment.refresh(true)
}
