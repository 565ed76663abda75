/*
 * Reads the MIME type, duration and bitrate of a local audio file with MediaMetadataRetriever and
 * packs them into an AudioInfo as strings. It returns null if the file is missing or any step
 * throws. The retriever is released in finally whenever one was created.
 */
package com.tmall.campus.community.post

import android.media.MediaMetadataRetriever
import android.util.Log
import com.tmall.campus.community.post.bean.CustomPostLocalRequest
import java.io.File
import kotlin.math.roundToInt

object AudioUtil {

        const val TAG = "AudioUtil"

        fun getAudioInfo(filePath: String): CustomPostLocalRequest.AudioInfo? {
            var retriever: MediaMetadataRetriever? = null
            return try {
                // 检查文件是否存在
                val file = File(filePath)
                if (!file.exists()) {
                    Log.e(TAG, "getAudioInfo: 文件不存在: $filePath")
                    // This early return still passes through finally, where retriever is null, so
                    // nothing is released.
                    return null
                }

                retriever = MediaMetadataRetriever()
                retriever.setDataSource(filePath)

                // 获取音频信息
                val mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // A missing or non-numeric duration becomes 0, so the reported duration is then
                // "0"; bitrate falls back the same way.
                val duration = durationStr?.toLongOrNull() ?: 0L

                val bitrateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)

                val bitrate = bitrateStr?.toIntOrNull() ?: 0

                // Duration is converted from milliseconds to rounded whole seconds: 61500 ms gives
                // 61.5, reported as "62". Format stays null when no MIME type is found.
                val audioInfo = CustomPostLocalRequest.AudioInfo(
                    format = mimeType,
                    duration = (duration / 1000.0).roundToInt().toString(),
                    bitrate = bitrate.toString()
                )
                Log.d(TAG, "getAudioInfo: 成功获取音频信息 - $audioInfo")
                audioInfo

            } catch (e: Exception) {
                Log.e(TAG, "getAudioInfo: 获取音频信息失败: ${e.message}")
                null
            } finally {
                try {
                    retriever?.release()
                } catch (e: Exception) {
                    Log.e(TAG, "getAudioInfo: 释放MediaMetadataRetriever失败: ${e.message}")
                }
            }
        }

}
