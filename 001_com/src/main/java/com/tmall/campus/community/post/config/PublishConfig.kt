/*
 * Holds the settings for the post publishing flow as a parcelable wrapper around a ConfigInfo
 * whose fields may be null. Each read-only property returns the stored value, or a companion
 * default for the non-null ones. Builder gathers values, and build() produces the instance either
 * by copying a whole supplied ConfigInfo or by assembling one from single setters. Two setters
 * also record the AI switch in KVPreferences at call time.
 */
package com.tmall.campus.community.post.config

import android.os.Parcelable

import androidx.annotation.Keep

import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.parcelize.Parcelize

/**
 * 帖子发布交互配置信息
 */
@Keep
@Parcelize
class PublishConfig private constructor(
    private val configInfo: ConfigInfo
) : Parcelable {

    /**
     * Fallbacks used by the getters whenever the matching ConfigInfo field is null; the private
     * constructor means instances come only from Builder or from parcel restoring.
     */
    companion object {
        const val DEFAULT_SUPPORT_AI = true
        const val DEFAULT_SUPPORT_SYSTEM_POST = true
        const val DEFAULT_ONLY_SAME_SCHOOL = true
        const val DEFAULT_MIN_CONTENT_NUMBER = 5
        const val DEFAULT_MIN_PIC_SIZE = 0
        const val DEFAULT_PUBLISHER_TITLE = ""
        const val DEFAULT_SYNC_MODE = false
        const val DEFAULT_BACK_TO_MAIN_PAGE = false
    }

    val supportAI: Boolean
        get() = configInfo.supportAI ?: DEFAULT_SUPPORT_AI

    val supportSystemPost: Boolean
        get() = configInfo.supportSystemPost ?: DEFAULT_SUPPORT_SYSTEM_POST

    val onlySameSchool: Boolean
        get() = configInfo.onlySameSchool ?: DEFAULT_ONLY_SAME_SCHOOL

    /**
     * Example: a ConfigInfo with minContentNumber null yields 5, while an explicit 0 stays 0,
     * since only null falls back.
     */
    val minContentNumber: Int
        get() = configInfo.minContentNumber ?: DEFAULT_MIN_CONTENT_NUMBER

    val minPicSize: Int
        get() = configInfo.minPicSize ?: DEFAULT_MIN_PIC_SIZE

    val publisherTitle: String
        get() = configInfo.publisherTitle ?: DEFAULT_PUBLISHER_TITLE

    /**
     * Unlike the other properties, topicList, linkTag and serverExtra have no default and pass
     * null straight through to callers.
     */
    val topicList: List<ConfigInfo.TopicInfo>?
        get() = configInfo.topicList

    val linkTag: PostInfo.LinkTag?
        get() = configInfo.linkTag

    val sync: Boolean
        get() = configInfo.sync ?: DEFAULT_SYNC_MODE

    val serverExtra: String?
        get() = configInfo.serverExtra

    val backToMainPage: Boolean
        get() = configInfo.backToMainPage ?: DEFAULT_BACK_TO_MAIN_PAGE

    override fun describeContents(): Int {
        return 0
    }


    /**
     * 建造者
     */
    class Builder {
        /**
         * Each field stays null until its setter runs, so build() hands null on to ConfigInfo and
         * the getters then fall back to the companion defaults.
         */
        private var supportAI: Boolean? = null
        private var aiCategoryId: Long? = null // AI拍摄生成的分类ID
        private var supportSystemPost: Boolean? = null
        private var onlySameSchool: Boolean? = null
        private var minContentNumber: Int? = null
        private var minPicSize: Int? = null
        private var publisherTitle: String? = null
        private var topicList: List<ConfigInfo.TopicInfo>? = null
        private var linkTag: PostInfo.LinkTag? = null
        private var sync: Boolean? = null
        private var serverExtra: String? = null
        /**
         * Once set, this takes over build() entirely, so every single-value setter is ignored no
         * matter when it was called.
         */
        private var configInfo: ConfigInfo? = null
        private var postType: String? = null

        private var photoPath: String? = null
        private var aiPhotoStyleId: String? = null
        private var backToMainPage: Boolean? = null

        fun setSupportAI(support: Boolean): Builder {
            this.supportAI = support
            // Writes the shared preference key immediately, before build(); setConfigInfo writes
            // the same key, so whichever of the two runs last decides the stored value.
            KVPreferences.put("ai_switch_publish_config", support)
            return this
        }

        fun setSupportSystemPost(support: Boolean): Builder {
            this.supportSystemPost = support
            return this
        }

        fun setOnlySameSchool(support: Boolean): Builder {
            this.onlySameSchool = support
            return this
        }

        fun setMinContentNumber(number: Int): Builder {
            this.minContentNumber = number
            return this
        }

        fun setMinPicSize(size: Int): Builder {
            this.minPicSize = size
            return this
        }

        fun setPublisherTitle(title: String): Builder {
            this.publisherTitle = title
            return this
        }

        /**
         * The list is kept as given here; build() copies it, so changes the caller makes to it
         * after build() do not reach the config.
         */
        fun setTopicList(topics: List<ConfigInfo.TopicInfo>?): Builder {
            this.topicList = topics
            return this
        }

        fun setLinkTag(linkTag: PostInfo.LinkTag): Builder {
            this.linkTag = linkTag
            return this
        }

        fun setSyncMode(sync: Boolean): Builder {
            this.sync = sync
            return this
        }

        fun setServerExtra(extra: String): Builder {
            this.serverExtra = extra
            return this
        }

        fun setConfigInfo(configInfo: ConfigInfo): Builder {
            this.configInfo = configInfo
            // Persists the supplied config's own AI flag under the key setSupportAI also uses,
            // replacing any earlier value.
            KVPreferences.put("ai_switch_publish_config", configInfo.supportAI)
            return this
        }

        fun setPostType(type: String?): Builder {
            this.postType = type
            return this
        }

        fun setAICategoryId(aiCategoryId: Long?): Builder {
            this.aiCategoryId = aiCategoryId
            return this
        }

        // 照片路径
        fun setPhotoPath(photoPath: String?): Builder {
            this.photoPath = photoPath
            return this
        }

        // AI风格
        fun setAIPhotoStyleId(aiPhotoStyleId: String?): Builder {
            this.aiPhotoStyleId = aiPhotoStyleId
            return this
        }

        fun setBackToMainPage(backToMainPage: Boolean): Builder {
            this.backToMainPage = backToMainPage
            return this
        }

        fun build(): PublishConfig {
            // Example: setSupportAI(false) followed by setConfigInfo(info), with info.supportAI
            // null, yields supportAI true. The supplied config wins over the setter, and its null
            // falls back to the default.
            return configInfo?.let {
                // 根据传入的config进行赋值
                PublishConfig(
                    ConfigInfo(
                        supportAI = it.supportAI,
                        supportSystemPost = it.supportSystemPost,
                        onlySameSchool = it.onlySameSchool,
                        minContentNumber = it.minContentNumber,
                        minPicSize = it.minPicSize,
                        publisherTitle = it.publisherTitle,
                        topicList = it.topicList,
                        linkTag = it.linkTag,
                        sync = it.sync,
                        serverExtra = it.serverExtra,
                        backToMainPage = it.backToMainPage
                    )
                )
            } ?: PublishConfig(
                ConfigInfo(
                    supportAI = supportAI,
                    supportSystemPost = supportSystemPost,
                    onlySameSchool = onlySameSchool,
                    minContentNumber = minContentNumber,
                    minPicSize = minPicSize,
                    publisherTitle = publisherTitle,
                    topicList = topicList?.toMutableList(),
                    linkTag = linkTag,
                    sync = sync,
                    serverExtra = serverExtra,
                    backToMainPage = backToMainPage
                )

            )
        }
    }
}
