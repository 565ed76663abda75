/*
 * Chooses which share channels and panel title to show for a ShareInfo. AINOTE shares get a fixed
 * three-entry list whose image and community entries close the panel and call back into a
 * ShareActionHandler. Every other type gets a default list shaped by the QR flag and by which
 * sharing apps are installed, with the title taken from the share data. Both parts return together
 * as a ShareChannelBundle.
 */
package com.tmall.campus.and.share

import com.tmall.campus.route.share.ShareInfo
import com.tmall.campus.route.share.ShareType
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.ShareResourceCode
import com.tmall.campus.ui.enums.ShareChannalEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.InstallAppUtil

object ShareChannelBuilder {

    fun build(shareInfo: ShareInfo, actionHandler: ShareActionHandler?): ShareChannelBundle {
        // A null data object falls to the default branch.
        return if (shareInfo.data?.type == ShareType.AINOTE.type) {
            buildNoteChannels(actionHandler)
        } else {
            val channels = buildDefaultChannels(shareInfo.needQrCode)
            // A blank or missing title becomes null.
            val title = shareInfo.data?.panelTitle?.takeIf { it.isNotBlank() }
            ShareChannelBundle(channels, title)
        }
    }

    /**
     * Order is export image, copy link, community; the link entry carries no action of its own.
     */
    fun buildNoteChannels(actionHandler: ShareActionHandler?): ShareChannelBundle {
        val channels = mutableListOf<ShareChannelConfig>()
        // Dismisses before calling back, and still dismisses when actionHandler is null.
        channels.add(
            ShareChannelConfig(
                ShareResourceCode(
                    com.tmall.campus.and.share.R.drawable.share_long_image,
                    Resource.getString(R.string.share_title_image),
                    ShareChannalEnum.EXPORT_IMAGE,
                ),
                action = { controller ->
                    controller.dismiss()
                    actionHandler?.onExportImage()
                }
            )
        )
        channels.add(
            ShareChannelConfig(
                ShareResourceCode(
                    R.drawable.ic_share_link,
                    Resource.getString(R.string.share_title_link),
                    ShareChannalEnum.LINKCOPY,
                )
            )
        )
        channels.add(
            ShareChannelConfig(
                ShareResourceCode(
                    com.tmall.campus.and.share.R.drawable.share_community,
                    Resource.getString(R.string.share_title_community),
                    ShareChannalEnum.SHARE_COMMUNITY,
                ),
                action = { controller ->
                    controller.dismiss()
                    actionHandler?.onShareToCommunity()
                }
            )
        )
        // Unlike the default list, this title always comes from resources.
        return ShareChannelBundle(channels, Resource.getString(R.string.share_note_title))
    }

    /**
     * Order is QR code, WeChat, QQ, copy link, system, Weibo, and no entry sets an action. Only
     * copy link and system are unconditional, so the list is never empty. With needQrCode false
     * and only WeChat installed, the result is WECHAT, LINKCOPY, SYSTEM. Installed-app checks run
     * on every call.
     */
    fun buildDefaultChannels(needQrCode: Boolean): List<ShareChannelConfig> {
        val installAppUtil = InstallAppUtil
        val allChannels = mutableListOf<ShareChannelConfig>()
        if (needQrCode) {
            allChannels.add(
                ShareChannelConfig(
                    ShareResourceCode(
                        R.drawable.ic_share_qrcode,
                        Resource.getString(R.string.share_title_qrcode),
                        ShareChannalEnum.QRCODE
                    )
                )
            )
        }
        if (installAppUtil.isAppInstalled(Resource.getString(R.string.wechat_package_name))) {
            allChannels.add(
                ShareChannelConfig(
                    ShareResourceCode(
                        R.drawable.ic_share_wx,
                        Resource.getString(R.string.share_title_wx),
                        ShareChannalEnum.WECHAT
                    )
                )
            )
        }
        // Either the full or the lite QQ client enables a single QQ entry.
        if (installAppUtil.isAppInstalled(Resource.getString(R.string.qq_package_name)) || installAppUtil.isAppInstalled(
                Resource.getString(R.string.qqlite_package_name)
            )
        ) {
            allChannels.add(
                ShareChannelConfig(
                    ShareResourceCode(
                        R.drawable.ic_share_qq,
                        Resource.getString(R.string.share_title_qq),
                        ShareChannalEnum.QQ
                    )
                )
            )
        }
        allChannels.add(
            ShareChannelConfig(
                ShareResourceCode(
                    R.drawable.ic_share_link,
                    Resource.getString(R.string.share_title_link),
                    ShareChannalEnum.LINKCOPY
                )
            )
        )
        allChannels.add(
            ShareChannelConfig(
                ShareResourceCode(
                    R.drawable.ic_share_system,
                    Resource.getString(R.string.share_title_system),
                    ShareChannalEnum.SYSTEM
                )
            )
        )
        // Weibo goes last, after the always-present entries.
        if (installAppUtil.isAppInstalled(Resource.getString(R.string.sina_package_name))) {
            allChannels.add(
                ShareChannelConfig(
                    ShareResourceCode(
                        R.drawable.ic_share_wb,
                        Resource.getString(R.string.share_title_wb),
                        ShareChannalEnum.WEIBO
                    )
                )
            )
        }
        return allChannels
    }
}
