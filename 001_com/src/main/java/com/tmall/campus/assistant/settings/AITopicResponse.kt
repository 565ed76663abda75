/*
 * Response model that maps scene keys to topic lists and carries named topic groups, with every
 * field nullable. @Keep stops the shrinker from renaming or removing these classes, so JSON field
 * names still line up.
 */
package com.tmall.campus.assistant.settings

import androidx.annotation.Keep

@Keep
/**
 * describe: 配置数据
 */
data class AITopicResponse(
    val sceneTopicMap: Map<String, TopicInfoList>?,
    val topicGroups: List<TopicGroup>?
) {
    @Keep
    class TopicInfoList : ArrayList<TopicInfo>() {
        override fun contains(element: TopicInfo): Boolean {
            return super.contains(element)
        }

        override fun indexOf(element: TopicInfo): Int {
            return super.indexOf(element)
        }

        override fun lastIndexOf(element: TopicInfo): Int {
            return super.lastIndexOf(element)
        }

        override fun removeAt(index: Int): TopicInfo {
            return super.removeAt(index)
        }

        override fun remove(element: TopicInfo): Boolean {
            return super.remove(element)
        }
    }

    /**
     * Both the topic list and its individual entries may be null.
     */
    @Keep
    data class TopicGroup(
        val groupName: String?,
        val topics: List<TopicInfo?>?
    )
}
