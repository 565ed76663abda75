package com.tmall.campus.community.post.bean

import com.tmall.campus.community.post.config.ConfigInfo

/**
 * 已选择的话题
 */
data class SelectedTopic(
    //话题信息
    var topic: ConfigInfo.TopicInfo,
    //话题对应的索引三元组
    var indexTriple: Triple<Int, Int, Int>
)
