/*
 * Converts HotTopic rows into PostHotTopic.LocalHotTopic, parsing numeric string fields and
 * carrying over only the fields the local form takes.
 */
package com.tmall.campus.community.topic.bean

import com.tmall.campus.utils.BaseMapper

class LocalHotTopicMapper : BaseMapper<PostHotTopic.LocalHotTopic, HotTopic>() {

    override fun transform(data: HotTopic, index: Int): PostHotTopic.LocalHotTopic {
        // A null or unparseable number becomes null instead of throwing: cornerHeight "12" gives
        // 12, while "12px" gives null.
        return PostHotTopic.LocalHotTopic(
            topicId = data.topicId,
            topicName = data.topicName,
            cornerPic = data.cornerPic,
            cornerHeight = data.cornerHeight?.toIntOrNull(),
            cornerWidth = data.cornerWidth?.toIntOrNull(),
            backgroundPic = data.backgroundPic,
            priority = data.priority?.toIntOrNull(),
            description = data.description,
            pv = data.pv?.toLongOrNull(),
            uv = data.uv?.toLongOrNull(),
            createTime = data.createTime?.toLongOrNull(),
            actType = data.actType
        )
    }
}
