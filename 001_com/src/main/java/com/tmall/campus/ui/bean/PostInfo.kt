/*
 * Holds one post and everything nested under it: author, comments, votes, media, topic and link
 * tags, theme art and group-buy data. Every nested type is a data class that implements
 * Serializable, so a whole post graph can go through Java serialization. Nearly every flag and
 * count is a nullable String rather than a Boolean or Int, so callers must parse or compare the
 * text themselves. The one piece of behaviour beyond accessors is that a Vote's options are cut to
 * five, once, by prepareVoteOptions.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Keep stops shrinking and renaming of the class and its members, so the declared property names
 * survive in release builds. Several properties are var, so changing one after construction also
 * changes the instance's equals and hashCode.
 */
@Keep
data class PostInfo(
    val id: String?,
    val user: PostUserInfo?,
    val status: String?,
    var teamStatus: String?,
    val title: String?,
    val content: String?,
    var isGreet: String?,
    var isOneself: String?,
    val images: List<String>?,
    val resizeImages: List<String>?,
    var praiseCount: String?,
    var commentCount: String?,
    var isPraise: String?,
    val isTop: String?,
    val isRealTop: String?,
    val auditTime: String?,
    val comments: List<Comment>?,
    val isDelete: Boolean?,
    val isAI: String?,
    val aiCategory: String?,
    val category: String?,
    val aiCategoryName: String?,
    val isSystemPost: String?,
    val isVoicePost: Boolean?,
    val sameCampusVisible: String?,
    val topicTags: List<TopicTag>?,
    var linkTags: List<LinkTag>?,
    val isCompatible: String?,
    val preload: String?,
    val vote: Vote?,
    var pointLeaderboard: FlowerRankInfo?,
    var aiPhotoStyle: AIPhotoStyle?,
    var paidContent: PaidContent?,
    var themeInfo: ThemeInfo?,
    var mediaList: List<MediaInfo>?,
    val audioMediaInfo: AudioMediaInfo?,
    val postVote: PostVote?,
    var votePostType: String? = null,//预投票帖子类型
    var discussLabel: Boolean = false,//讨论标签
    var disableHuhu: Boolean = false,//是否禁用互动
    var isRetract:Boolean=false,
    var preloadTag: Boolean = false,   //是否为预载的标签
    var recommendUserInfo: RecommendUserInfo? = null, // 推荐用户信息
    var bannerList: List<PartnerSquareBannerResourceCode.BannerInfo>? = null,
    val isGroupBuyPost: Boolean = false,
    var groupBuyInfo: GroupBuyInfo? = null
) : Serializable {
    companion object {
        /**
         * Passes null for each constructor parameter that has no default; the defaulted ones keep
         * theirs, so flags such as discussLabel and isGroupBuyPost end up false.
         */
        fun empty() = PostInfo(
            id = null,
            user = null,
            status = null,
            teamStatus = null,
            title = null,
            content = null,
            isGreet = null,
            isOneself = null,
            images = null,
            resizeImages = null,
            praiseCount = null,
            commentCount = null,
            isPraise = null,
            isTop = null,
            isRealTop = null,
            auditTime = null,
            comments = null,
            isDelete = null,
            isAI = null,
            aiCategory = null,
            category = null,
            aiCategoryName = null,
            isSystemPost = null,
            isVoicePost = null,
            sameCampusVisible = null,
            topicTags = null,
            linkTags = null,
            isCompatible = null,
            preload = null,
            vote = null,
            pointLeaderboard = null,
            aiPhotoStyle = null,
            paidContent = null,
            themeInfo = null,
            mediaList = null,
            audioMediaInfo = null,
            postVote = null
        )
    }

    /**
     * status 为 3 时视为公开
     */
    fun isPublic(): Boolean {
        // toIntOrNull parses before comparing, so "3" and "03" both give true, while " 3", "abc"
        // or a null status give false.
        return status?.toIntOrNull() == 3
    }

    // Kotlin compiles a property named isOneself to a JVM getter that is also called isOneself(),
    // so these functions add getIs-style accessors next to it; each one just returns the backing
    // field.
    fun getIsOneself(): String? {
        return isOneself
    }

    fun getIsGreet(): String? {
        return isGreet
    }

    fun getIsPraise(): String? {
        return isPraise
    }

    fun getIsRealTop(): String? {
        return isRealTop
    }

    fun getIsAI(): String? {
        return isAI
    }

    fun getIsSystemPost(): String? {
        return isSystemPost
    }

    fun getIsCompatible(): String? {
        return isCompatible
    }

    // childComment holds replies of this same type, so a thread can nest to any depth;
    // childCommentCount is stored on its own and is not derived from that list.
    @Keep
    data class Comment(
        val id: String?,
        val content: String?,
        val commentTime: String?,
        var isOneself: String?,
        val user: PostUserInfo?,
        var isPraise: String?,
        var praiseCount: String?,
        val parentId: String?,
        val refId: String?,
        val refUser: PostUserInfo?,
        var childCommentCount: Int?,
        var childComment: List<Comment>?,
        var pointTransferRecord: FlowerInfo?,
        var mediaType: String?,
        var mediaList: List<MediaInfo>?,
        val audioMediaInfo: AudioMediaInfo?
    ) : Serializable

    // Both totals are strings, so arithmetic on them needs parsing first.
    @Keep
    data class FlowerInfo(
        /**
         * 当前总花朵值
         */
        var totalGivePoint: String?,

        /**
         * 当前送花人数
         */
        var totalGiverCount: String?,
    ) : Serializable

    /**
     * 投票
     */
    @Keep
    data class Vote(
        val voteId: String?,
        val voteTitle: String?,
        val beginTime: String?,
        val endTime: String?,
        var displayResult: String?,
        var votedUserCount: String?,
        var votedCount: String?,
        val ended: String?,
        var voteOptions: List<VoteOptions>?,
        var optionIsPrefix: Boolean = false) : Serializable {

        /**
         * Keeps only the first five entries, so seven options become the first five; five or
         * fewer, or a null list, are left unchanged.
         */
        private fun trimVoteOptions() {
            voteOptions?.let {
                if (it != null && it.size > 5) {
                    voteOptions=it.take(5)
                }
            }
        }

        /**
         * optionIsPrefix works as a run-once guard: it is set before trimming, so later calls on
         * the same instance do nothing. Because the flag is a constructor parameter, copy()
         * carries it over and a copied Vote will not trim again.
         */
        fun prepareVoteOptions() {
            if(!optionIsPrefix) {
                optionIsPrefix=true
                trimVoteOptions()
            }
        }
    }

    /**
     * 帖子内预投票
     */
    @Keep
    data class PostVote(
        val voteId: String?,
        val voteOptionId: String?,
        var totalVotedTimes: String?,
        val voteBeginTime: String?,
        val voteEndTime: String?,
        val actStageIdx: String?,
        val actTopicId: String?,
        val actType: String?
    ) : Serializable

    // userVoted and votedCount are var, so one option's state can change in place without
    // rebuilding the list.
    @Keep
    data class VoteOptions(
        val voteId: String?,
        val voteOptionId: String?,
        var userVoted: String?,
        var voteOptionTitle: String?,
        var votedCount: String?
    ) : Serializable

    // Carries both a static image and a gif URL for the same style, and it is up to the reader
    // which one to use.
    @Keep
    data class AIPhotoStyle(
        val id: String?,
        val title: String?,
        val subTitle: String?,
        val backgroundImage: String?,
        val backgroundGif: String?
    ) : Serializable

    // startIndex and length are strings, so any use of them as positions inside the post's content
    // must parse them first.
    @Keep
    data class TopicTag(
        val topicId: String?,
        val topicName: String?,
        val pv: String?,
        val uv: String?,
        val createTime: String?,
        val startIndex: String?,
        val length: String?,
        val topicDeletable: Boolean?,
        val actType: String?
    ) : Serializable

    @Keep
    data class AudioInfo(
        val duration: String?,    //时长
        val format: String?,      //音乐格式
        val bitrate: String?      //比特率
    ) : Serializable


    // Like TopicTag, its position fields are strings and need parsing before they can index into
    // text.
    @Keep
    data class LinkTag(
        val length: String?, //链接长度
        val linkTitle: String?, //链接提示标题
        val startIndex: String?, //链接起始
        val link: String?, //链接
        val linkType: String? //链接类型
    ) : Serializable

    // Carries both a key and a URL for the audio, with its duration, format and bitrate nested in
    // audioInfo.
    @Keep
    data class AudioMediaInfo(
        val audioKey: String?, //key
        val audioUrl: String?, //音频URL
        val type: String?,     //Audio
        val audioInfo: AudioInfo?
    ) : Serializable

    // type tells which group of fields applies: the img fields for an image, and vidKey, vidUrl
    // and vidInfo for a video.
    @Keep
    data class MediaInfo(
        val width: String?,//媒体整型宽度（像素）
        val height: String?,//媒体整型高度（像素）
        val imgKey: String?,//图片key
        val imgThirdPart: String?,
        val imgUrl: String?,//媒体URL地址（视频 或者图片）
        val resizeImgUrl: String?,         //压缩后的图片
        val type: String?,     //Image 或者 Video
        val vidKey: String?, //视频key
        val vidUrl: String?, //视频URL
        val vidInfo: VidInfo?     //视频信息
    ) : Serializable

    // Every measurement here is a string, including width, height and framerate.
    @Keep
    data class VidInfo(
        val bitrate: String?,     //视频比特率
        val duration: String?,    //时长
        val height: String?,      //视频整型高度（像素）
        val width: String?,      //视频整型宽度（像素）
        val framerate: String?,      //视频帧率
        val format: String?,      //视频编码格式
    ) : Serializable

    // Image slots and the text colour share ResourceInfo, which has room for either a url or a hex
    // value.
    @Keep
    data class ThemeInfo(
        val matchedTopicId: String?,
        val feedLinkImg: ResourceInfo?,
        val detailLinkImg: ResourceInfo?,
        val spLikeImg: ResourceInfo?,
        val bigSpLikeImg: ResourceInfo?,
        val likeTxtColor: ResourceInfo?,
        val linkUrl: String?,
    ) : Serializable

    // A single holder that is used for both image URLs and hex colours.
    @Keep
    data class ResourceInfo(
        val url: String?,
        val hex: String?,
    ) : Serializable

    // Declared in the class body rather than the constructor, so these two flags are left out of
    // equals, hashCode, toString and componentN, and copy() resets them to false. They are not
    // transient, however, so serialization still writes them.
    var showFlowerGuideByHuhu: Boolean = false
    var showFlowerGuideByLike: Boolean = false

    /**
     * 团购优惠券信息
     */
    @Keep
    data class CouponInfo(
        val couponStartFee: String?,
        val couponReverseType: String?,
        val couponDenomination: String?,
        val couponName: String?,
    ) : Serializable

    /**
     * 团购信息
     */
    @Keep
    data class GroupBuyInfo(
        val finishTime: String?,
        val currentCount: Int?,
        val totalCount: Int?,
        val organizerId: String?,
        val memberIdList: List<String>?,
        val organizerCouponInfo: CouponInfo?,
        val memberCouponInfo: CouponInfo?,
        val avatarUrlList: List<String>?,
        var resultStatus: String?,
        val startTime: String?,
        val endTime: String?,
        val jumpGroupCouponDetailUrl: String?,
    ) : Serializable

    /**
     * 团购结果状态
     */
    enum class GroupBuyResultStatus{
        /**
         * GroupBuyInfo.resultStatus is a String, not this enum, so matching means comparing
         * against name, or calling valueOf, which throws IllegalArgumentException on a value it
         * does not know.
         */
        BEFORE_START,
        IN_PROGRESS,
        SUCCESS,
        UNFINISHED
    }

}
