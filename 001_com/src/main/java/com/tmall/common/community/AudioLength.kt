/*
 * Width buckets that CommentAudioView picks from a clip's duration in seconds.
 */
package com.tmall.common.community

enum class AudioLength {
    SHORT,
    MEDIUM,
    LONG
}
