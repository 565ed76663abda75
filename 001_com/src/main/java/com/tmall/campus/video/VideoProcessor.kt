/*
 * Turns a list of video files into usable MP4 paths. processVideos sends each job through
 * processVideo on the IO dispatcher, keeps the non-blank paths and reports progress. processVideo
 * rejects files whose width or height cannot be read through getVideoInfo. A path already ending
 * in .mp4 is returned unchanged. Any other file goes to transcodeVideoToMp4, which copies the
 * encoded video samples, then the audio samples, into a new MP4 container without re-encoding,
 * keeping the rotation read by getVideoRotation. Every track must be added to the muxer before
 * start, and both tracks go through the same sample loop and flag mapping.
 */
package com.tmall.campus.video

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import com.alibaba.fastjson.JSON
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.safeResume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException

/**
 * 视频处理工具类
 * 负责处理视频转码
 */
object VideoProcessor {
    private fun <T> safeResume(continuation: kotlin.coroutines.Continuation<T>, value: T) = continuation.safeResume(value)
    const val TAG = "VideoProcessor"

    /**
     * 处理多个视频文件
     * @param jobs 转码任务列表
     * @return 处理后的视频路径列表（只返回成功处理的任务）
     */
    suspend fun processVideos(
        jobs: List<TranscodeJob>,
        onProgress: ((processed: Int, total: Int) -> Unit)? = null
    ): List<String> {
        // processedCount counts only jobs that produced a path, so progress reports successes, not
        // attempts: with three jobs where the second fails, the callbacks receive (1,3), (1,3),
        // (2,3).
        val processedPaths = mutableListOf<String>()
        var processedCount = 0
        val totalCount = jobs.size
        for (job in jobs) {
            // An exception from one job, other than cancellation, is swallowed, which also skips
            // that job's progress callback, and the remaining jobs still run.
            try {
                // 1. 校验+ 转码（IO 线程）
                val result = withContext(Dispatchers.IO) {
                    processVideo(job.inputPath, job.outputPath)
                }
                // A null or blank result means the job was rejected or failed, so it adds nothing
                // to the returned list.
                if (!result.isNullOrBlank()) {
                    processedPaths.add(result)
                    processedCount++
                }

                // 2. 回调进度
                onProgress?.invoke(processedCount, totalCount)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
        }
        // Paths keep the order of the jobs but the list can be shorter than jobs.
        return processedPaths
    }

    /**
     * The work is launched in a new scope built from the caller's coroutine context, and the
     * suspended caller resumes when a branch below calls safeResume: with null for bad paths,
     * unreadable info or a failed transcode, with inputPath for an .mp4 file, or with outputPath
     * after a successful copy.
     */
    suspend fun processVideo(inputPath: String?, outputPath: String?): String? = suspendCancellableCoroutine<String?> { continuation ->
        CoroutineScope(continuation.context).launch {
            Logger.d(TAG, "processVideo: inputPath: $inputPath, outputPath: $outputPath")
            // Reports event 3600 with both paths before any validation, so rejected calls are
            // reported too.
            VideoLogger.report(event = 3600, msgs = arrayOf("inputPath: $inputPath, outputPath: $outputPath"))
            // 参数校验
            if (inputPath.isNullOrBlank() || outputPath.isNullOrBlank()) {
                Logger.d(TAG, "processVideo: 输入或输出路径为空")
                safeResume(continuation, null)
                return@launch
            }

            // 获取视频信息
            val videoInfo = getVideoInfo(inputPath)
            Logger.d(TAG, "视频信息: $videoInfo")
            VideoLogger.report(event = 3600, msgs = arrayOf("videoInfo: ${JSON.toJSONString(videoInfo)}"))
            
            // 如果获取视频信息失败，返回null
            if (videoInfo == null) {
                safeResume(continuation, null)
                return@launch
            }

            // The choice rests on the suffix alone: "a.MP4" is returned as it is, while "a.mov" is
            // copied into outputPath.
            val isMp4 = isMp4(inputPath)
            VideoLogger.report(event = 3600, msgs = arrayOf("isMp4: $isMp4"))
            if (isMp4) {
                Logger.d(TAG, "视频已是MP4格式，直接使用原文件。")
                // 直接使用原始文件
                safeResume(continuation, inputPath)
            } else {
                Logger.d(TAG, "视频需要转码为MP4格式")
                // Rotation lookup and transcoding share one try, so any exception here becomes a
                // null result plus an event 3601 report with the message.
                try {
                    // 获取视频旋转角度
                    val rotation = getVideoRotation(inputPath)
                    Logger.d(TAG, "视频旋转角度: $rotation")
                    
                    // 执行转码
                    val success = transcodeVideoToMp4(inputPath, outputPath, rotation)
                    
                    // false covers a missing video track, a failed video copy, or an exception
                    // caught inside transcodeVideoToMp4.
                    if (success) {
                        Logger.d(TAG, "转码成功！输出文件: $outputPath")
                        VideoLogger.report(event = 3602, msgs = arrayOf("outputPath: $outputPath"))
                        safeResume(continuation, outputPath)
                    } else {
                        Logger.e(TAG, "转码失败")
                        VideoLogger.report(event = 3601, msgs = arrayOf("转码失败"))
                        safeResume(continuation, null)
                    }
                } catch (e: Exception) {
                    Logger.d(TAG, "processVideo: $e")
                    VideoLogger.report(event = 3601, msgs = arrayOf(e.message.toString()))
                    safeResume(continuation, null)
                }
            }
        }
    }

    /**
     * Returns null when the source cannot be opened, or when width or height is missing, not a
     * number or not positive; all other fields have fallbacks.
     */
    fun getVideoInfo(path: String): VideoInfo? {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            // 获取并校验必要的元数据
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                ?.toLongOrNull() ?: return null
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                ?.toLongOrNull() ?: return null
            // Duration stays null when missing, and a value such as "12500" milliseconds becomes
            // 12.5 seconds.
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toFloatOrNull()?.div(1000f) // 毫秒转秒
            // Bitrate is kept as the raw metadata string, "0" when absent.
            val bitrate =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE) ?: "0"
            // When this capture frame rate is missing or not a number, the returned frameRate
            // falls back to 30f.
            val frameRate =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)
            val videoType = FileUtils.getFileExtensionFromPath(path)
            Logger.d(TAG, "getVideoInfo: width=$width, height=$height, duration=$duration, bitrate=$bitrate, frameRate=$frameRate")
            // 校验有效值
            if (width <= 0 || height <= 0) return null

            return VideoInfo(
                bitrate = bitrate,
                format = videoType.toString(),
                width = width,
                height = height,
                duration = duration,
                frameRate = frameRate?.toFloatOrNull() ?: 30f
            )
        } catch (e: Exception) {
            Logger.e(TAG, "getVideoInfo error: ${e.message}")
            VideoLogger.report(event = 3601, msgs = arrayOf("getVideoInfo", "${e.message}"))
        } finally {
            // Release has its own try so that a release failure is only logged and cannot replace
            // the returned value.
            try {
                retriever.release()
            } catch (e: Exception) {
                Logger.e(TAG, "release MediaMetadataRetriever error: ${e.message}")
                // 忽略
            }
        }
        // Reached only after an exception was caught above.
        return null
    }

    /**
     * 获取视频旋转角度
     */
    fun getVideoRotation(path: String): Int {
        // Rotation falls back to 0 when the key is missing, is not an integer, or the source
        // cannot be read, so the output then gets no orientation hint.
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            val rotation =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            rotation?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            Logger.e(TAG, "getVideoRotation error: ${e.message}")
            0
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                Logger.e(TAG, "release MediaMetadataRetriever error: ${e.message}")
            }
        }
    }

    /**
     * 判断是否为 MP4 格式（根据后缀）
     */
    fun isMp4(filePath: String): Boolean {
        // Only the name is checked; the file content is never inspected here.
        return filePath.endsWith(".mp4", ignoreCase = true)
    }

    /**
     * 执行视频转码
     * 
     * 技术细节：
     * 1. 使用 MediaExtractor 分离音视频轨道
     * 2. 使用 MediaMuxer 重新封装为 MP4 格式
     * 3. 对于视频轨道：直接复制编码数据
     * 4. 对于音频轨道：直接复制
     * 5. 保持原始采样点时间戳，确保同步
     * 6. 保持原始分辨率、帧率和比特率
     * 7. 保持旋转角度信息
     */
    suspend fun transcodeVideoToMp4(
        inputPath: String, 
        outputPath: String,
        rotation: Int = 0
    ): Boolean = withContext(Dispatchers.IO) {
        // Both are nullable so the finally block can release whichever of them was created before
        // a failure.
        var extractor: MediaExtractor? = null
        var muxer: MediaMuxer? = null
        var muxerStarted = false
        
        try {
            // 1. 初始化 MediaExtractor 读取输入文件
            extractor = MediaExtractor()
            extractor.setDataSource(inputPath)
            
            // 2. 初始化 MediaMuxer 用于输出 MP4
            muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            
            // 3. 设置旋转角度（保持原始视频方向）
            if (rotation != 0) {
                // The orientation hint is set before muxer.start, which MediaMuxer requires.
                muxer.setOrientationHint(rotation)
                Logger.d(TAG, "设置视频旋转角度: $rotation")
            }
            
            // 4. 遍历输入文件的所有轨道，添加到输出文件
            val trackCount = extractor.trackCount
            // -1 marks a kind of track that was not found; if a kind appears more than once, these
            // keep the last track of that kind.
            var videoTrackIndex = -1
            var audioTrackIndex = -1
            var outputVideoTrackIndex = -1
            var outputAudioTrackIndex = -1
            
            for (i in 0 until trackCount) {
                val format = extractor.getTrackFormat(i)
                // Tracks without a MIME string are skipped, and tracks that are neither video nor
                // audio are never added to the output.
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                
                when {
                    mime.startsWith("video/") -> {
                        videoTrackIndex = i
                        // 添加视频轨道到输出文件（保持原始格式参数）
                        outputVideoTrackIndex = muxer.addTrack(format)
                    }
                    mime.startsWith("audio/") -> {
                        audioTrackIndex = i
                        // 添加音频轨道到输出文件（保持原始格式参数）
                        outputAudioTrackIndex = muxer.addTrack(format)
                    }
                }
            }
            
            // Without a video track the copy stops before muxer.start; the finally block still
            // runs.
            if (videoTrackIndex == -1) {
                Logger.e(TAG, "未找到视频轨道")
                return@withContext false
            }
            
            // 5. 启动 MediaMuxer
            muxer.start()
            muxerStarted = true
            
            // 6. 处理视频轨道：直接复制编码数据（保持原始质量）
            extractor.selectTrack(videoTrackIndex)
            // The whole video track is copied first, and audio follows only after it succeeds.
            val videoInfo = processVideoTrackDirect(
                extractor = extractor,
                muxer = muxer,
                trackIndex = outputVideoTrackIndex
            )
            
            if (!videoInfo) {
                Logger.e(TAG, "处理视频轨道失败")
                return@withContext false
            }
            
            // Only one track is selected at a time, so each copy loop reads samples from that
            // track alone.
            extractor.unselectTrack(videoTrackIndex)
            
            // 7. 处理音频轨道：直接复制（如果存在）
            if (audioTrackIndex >= 0 && outputAudioTrackIndex >= 0) {
                extractor.selectTrack(audioTrackIndex)
                processAudioTrackDirect(
                    extractor = extractor,
                    muxer = muxer,
                    trackIndex = outputAudioTrackIndex
                )
                extractor.unselectTrack(audioTrackIndex)
            }
            
            Logger.d(TAG, "转码完成")
            true
        } catch (e: Exception) {
            Logger.e(TAG, "转码过程中出错: ${e.message}")
            false
        } finally {
            // 释放资源
            try {
                // The muxer is stopped only if it was started, and released before the extractor
                // is released.
                if (muxerStarted) muxer?.stop()
                muxer?.release()
                extractor?.release()
            } catch (e: Exception) {
                Logger.e(TAG, "释放资源时出错: ${e.message}")
            }
        }
    }

    /**
     * 直接处理视频轨道：复制编码数据，不重新编码（保持原始质量）
     * 注意：时间戳保持原始值，确保音视频同步
     */
    fun processVideoTrackDirect(
        extractor: MediaExtractor,
        muxer: MediaMuxer,
        trackIndex: Int
    ): Boolean {
        // Reads one sample at a time into the buffer at offset 0, describes it with its size,
        // source time and mapped flags, writes it to the muxer track trackIndex, then advances.
        // Returns false on any exception, otherwise true at end of stream.
        val bufferInfo = MediaCodec.BufferInfo()
        // One sample at a time must fit into these 1,048,576 bytes.
        val buffer = ByteBuffer.allocate(1024 * 1024) // 1MB buffer
        
        return try {
            while (true) {
                val sampleSize = extractor.readSampleData(buffer, 0)
                // A negative size means the selected track has no more samples.
                if (sampleSize < 0) break
                
                bufferInfo.offset = 0
                bufferInfo.size = sampleSize
                // Presentation time is copied unchanged in microseconds, so both tracks keep the
                // source timeline.
                bufferInfo.presentationTimeUs = extractor.sampleTime
                
                // 将 MediaExtractor 的 flags 转换为 MediaCodec 的 flags
                bufferInfo.flags = convertExtractorFlagsToCodecFlags(extractor.sampleFlags)
                
                // 写入样本数据（保持原始时间戳）
                muxer.writeSampleData(trackIndex, buffer, bufferInfo)
                
                extractor.advance()
            }
            true
        } catch (e: Exception) {
            Logger.e(TAG, "处理视频轨道出错: ${e.message}")
            false
        } finally {
            // clear only resets position and limit; the buffer is local and goes out of scope
            // afterwards.
            buffer.clear()
        }
    }

    /**
     * 直接处理音频轨道：复制数据（保持原始质量和时间戳，确保同步）
     */
    fun processAudioTrackDirect(
        extractor: MediaExtractor,
        muxer: MediaMuxer,
        trackIndex: Int
    ) {
        // Same loop as the video copy, but it returns nothing, so a failure part way through only
        // logs and leaves the samples written so far.
        val bufferInfo = MediaCodec.BufferInfo()
        val buffer = ByteBuffer.allocate(1024 * 1024) // 1MB buffer
        
        try {
            while (true) {
                val sampleSize = extractor.readSampleData(buffer, 0)
                if (sampleSize < 0) break
                
                bufferInfo.offset = 0
                bufferInfo.size = sampleSize
                bufferInfo.presentationTimeUs = extractor.sampleTime
                
                // 将 MediaExtractor 的 flags 转换为 MediaCodec 的 flags
                bufferInfo.flags = convertExtractorFlagsToCodecFlags(extractor.sampleFlags)
                
                // 写入样本数据（保持原始时间戳）
                muxer.writeSampleData(trackIndex, buffer, bufferInfo)
                
                extractor.advance()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "处理音频轨道出错: ${e.message}")
        } finally {
            buffer.clear()
        }
    }

    /**
     * 转换 MediaExtractor 的 sampleFlags 到 MediaCodec 的 BufferInfo.flags
     */
    fun convertExtractorFlagsToCodecFlags(extractorFlags: Int): Int {
        // Only two extractor bits are carried over. A sync sample with no other bits maps to
        // BUFFER_FLAG_KEY_FRAME alone, sync plus partial maps to KEY_FRAME or PARTIAL_FRAME, and
        // any other bit is dropped.
        var flags = 0
        
        // MediaExtractor.SAMPLE_FLAG_SYNC (1) -> MediaCodec.BUFFER_FLAG_KEY_FRAME (1)
        if ((extractorFlags and MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
            flags = flags or MediaCodec.BUFFER_FLAG_KEY_FRAME
        }
        
        // MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME (4) -> MediaCodec.BUFFER_FLAG_PARTIAL_FRAME (8)
        if ((extractorFlags and MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) != 0) {
            flags = flags or MediaCodec.BUFFER_FLAG_PARTIAL_FRAME
        }
        
        return flags
    }

    /**
     * 计算比特率（根据分辨率）
     */
    fun calculateBitrate(width: Int, height: Int): Int {
        // Picks a tier by pixel count with inclusive upper bounds. For example, 1280x720 gives
        // 921,600 pixels and 2,500,000, portrait 1080x1920 gives 2,073,600, equal to the 1080p
        // bound, and 4,000,000, and 2560x1440 gives 6,000,000. Zero or negative sizes fall into
        // the lowest tier.
        val pixels = width * height
        return when {
            pixels <= 640 * 480 -> 1_000_000      // 480p: 1 Mbps
            pixels <= 1280 * 720 -> 2_500_000     // 720p: 2.5 Mbps
            pixels <= 1920 * 1080 -> 4_000_000    // 1080p: 4 Mbps
            else -> 6_000_000                      // 更高: 6 Mbps
        }
    }
}
