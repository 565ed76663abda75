/*
 * Maps a raw seckill activity, whose times and flag are strings, into a SeckillInfo with numeric
 * fields and no status yet.
 */
package com.tmall.campus.home.seckill.bean

import com.tmall.campus.utils.BaseMapper

class SeckillInfoMapper:
    BaseMapper<SeckillInfo, SeckillResourceCode.SeckillActivity>() {
    override fun transform(data: SeckillResourceCode.SeckillActivity, index: Int): SeckillInfo {
        // Unparsable time strings become null. showCountDown is null unless it is exactly "true"
        // or "false", so "1" or "TRUE" fails the countdown check.
        return SeckillInfo (
                imgUrl = data.imgUrl,
                countDownColor = data.countDownColor,
                preheatTime = data.preheatTime?.toLongOrNull(),
                preheatText = data.preheatText,
                showCountDown = data.showCountDown?.toBooleanStrictOrNull(),
                activeTime = data.activeTime?.toLongOrNull(),
                activeText = data.activeText,
                name = data.name,
                endTime = data.endTime?.toLongOrNull(),
                jumpUrl = data.jumpUrl,
                status = null
        )
    }
}
