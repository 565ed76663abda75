/*
 * Holds the data for a locally built post: a fixed CustomPostRequest plus optional paid content
 * and a zip file path, with nested types for image, video and audio items and their metadata.
 * @Keep keeps each type's name and members through code shrinking.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

/**
 * paidContent and paidFileZipPath are nullable vars, so they can be set or cleared after
 * construction.
 */
@Keep
data class CustomPostLocalRequest(
    val customPostRequest: CustomPostRequest,
    var paidContent: PostPaidContent?,
    var paidFileZipPath: String?
) : PostRequest() {

    @Keep
    data class AudioMediaItem(val audioKey: String?, val type: String?, val audioInfo: AudioInfo?)


    @Keep
    data class MediaItem(
        var type: String?,
        var imgKey: String?,
        var width: Int?,
        var height: Int?,
        var vidKey: String?,
        var vidInfo: VidInfo?
    )

    /**
     * Combines MediaItem's image and video fields with the audio fields of AudioMediaItem; index
     * defaults to 0.
     */
    @Keep
    data class MediaItemWithIndex(
        var type: String?,
        var imgKey: String?,
        var width: Int?,
        var height: Int?,
        var vidKey: String?,
        var vidInfo: VidInfo?,
        var audioKey: String?,
        var audioInfo: AudioInfo?,
        var index: Int = 0
    )

    /**
     * width and height are Long here but Int in MediaItem.
     */
    @Keep
    data class VidInfo(
        val bitrate: String?,
        val duration: String?,
        val format: String?,
        val width: Long?,
        val height: Long?,
        val framerate: String?
    )

    @Keep
    data class AudioInfo(
        val format: String?,
        val duration: String?,
        val bitrate: String?
    )

}
