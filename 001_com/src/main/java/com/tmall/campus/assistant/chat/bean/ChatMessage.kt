/*
 * Holds one chat message as parcelable data: optional text plus an optional image given by local
 * path, storage key and pixel size. The type field is set by the caller and is not checked against
 * the content; the validity checks look only at text and imagePath.
 */
package com.tmall.campus.assistant.chat.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChatMessage(
    val type: MessageType,
    val text: String? = null,
    val imagePath: String? = null,  // 本地图片路径
    val imageOssKey: String? = null,    // OSS key
    val imageWidth: Int = 0,            // 图片宽度
    val imageHeight: Int = 0,           // 图片高度
    val timestamp: Long = System.currentTimeMillis()
) : Parcelable {
    
    enum class MessageType {
        TEXT,           // 仅文字
        IMAGE,          // 仅图片
        TEXT_WITH_IMAGE // 图文混排
    }
    
    /**
     * 是否包含文字
     */
    fun hasText(): Boolean = !text.isNullOrBlank()
    
    /**
     * 是否包含图片（以 imagePath 判断）
     */
    fun hasImage(): Boolean = !imagePath.isNullOrBlank()
    
    /**
     * 是否有效（至少包含文字或图片之一）
     */
    fun isValid(): Boolean = hasText() || hasImage()
    
    /**
     * A message with only imageOssKey set counts as having no image, since hasImage reads
     * imagePath alone; createTextMessage leaves every image field at its default.
     */
    companion object {
        /**
         * 创建纯文字消息
         */
        fun createTextMessage(text: String): ChatMessage = ChatMessage(
            type = MessageType.TEXT,
            text = text
        )
        
        /**
         * 创建图文消息
         */
        fun createTextWithImageMessage(
            text: String,
            imagePath: String?,
            ossKey: String?,
            imageWidth: Int,
            imageHeight: Int
        ): ChatMessage = ChatMessage(
            type = MessageType.TEXT_WITH_IMAGE,
            text = text,
            imagePath = imagePath,
            imageOssKey = ossKey,
            imageWidth = imageWidth,
            imageHeight = imageHeight
        )
    }
}
