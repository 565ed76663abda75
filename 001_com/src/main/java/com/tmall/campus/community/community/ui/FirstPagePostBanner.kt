/*
 * Suspends while the view model loads partner square banners, and returns its nullable list
 * unchanged.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.ui.bean.PartnerSquareBannerResourceCode

private suspend fun firstPagePostBanner(viewModel: CommunityViewModel): List<PartnerSquareBannerResourceCode.BannerInfo>? {
    return viewModel.getPartnerSquareBanner()
}
