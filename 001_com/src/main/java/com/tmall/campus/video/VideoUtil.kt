package com.tmall.campus.video

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Log
import com.tmall.campus.utils.AppInfo
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException

object VideoUtil {
    const val TAG = "VideoUtil"
    
    // 视频封面存储路径
    val COVER_PATH = "${AppInfo.getAppContext().externalCacheDir}/cover"

    val TRANSCODE_VIDEO_PATH = "${AppInfo.getAppContext().externalCacheDir}/transcode_video"

    val COMPRESS_VIDEO_PATH = "${AppInfo.getAppContext().externalCacheDir}/compress_video"

    /**
     * 获取视频封面图片
     * @param videoPath 视频文件路径
     * @return Bitmap 视频封面图片
     */
    fun getVideoCover(videoPath: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoPath)
            // Returns the frame nearest time 0, which is not always the exact first frame; any
            // failure in opening the source yields null instead of throwing.
            return retriever.getFrameAtTime(0)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            // Runs on both the success and failure paths, so the native retriever is freed even
            // when setDataSource throws.
            retriever.release()
        }
    }

    /**
     * 获取视频封面文件
     * @param videoPath 视频文件路径
     * @return File? 封面图片文件
     */
    fun getVideoCoverFile(videoPath: String): File? {
        return getVideoCover(videoPath)?.let { bitmap ->
            val fileName = "${File(videoPath).nameWithoutExtension}_cover"
            saveBitmapToFile(bitmap, fileName)
        }
    }

    /**
     * 保存Bitmap为文件
     * @param bitmap 要保存的图片
     * @param fileName 文件名
     * @return File? 保存的文件
     */
    fun saveBitmapToFile(bitmap: Bitmap?, fileName: String?): File? {
        bitmap ?: return null
        val dir = File(COVER_PATH)
        try {
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null
                }
            }

            // The ".jpg" suffix is always appended; a null fileName produces "null.jpg".
            val imageFile = File(dir, "$fileName.jpg")
            FileOutputStream(imageFile).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                fos.flush()
            }
            // The stream is closed even if compress or flush throws.

            return imageFile
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 获取视频时长
     * @param filePath 视频文件路径
     * @return 视频时长(毫秒)
     */
    fun getVideoDuration(filePath: String?): Int? {
        filePath ?: return null

        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(filePath)
            val duration = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )
            duration?.toIntOrNull()
        } catch (e: Exception) {
            // A failure while reading returns 0, while a missing or non-numeric duration returns
            // null, so callers see two different "unknown" values.
            0
        } finally {
            retriever.release()
        }
    }
    /**
     * 转码视频
     * @param inputPaths 输入视频列表
     * @param outputPath 输出视频路径（仅用于单个输入），为空或有多个输入时按输入文件名生成
     * @param onProgress 进度回调函数
     * @return 输出视频列表
     */
    suspend fun transcodeVideo(
        inputPaths: List<String>?,
        outputPath: String? = null,
        onProgress: ((Int?, Int?) -> Unit)? = null
    ): List<String>? {
        // 参数校验
        if (inputPaths.isNullOrEmpty()) {
            return emptyList()
        }

        // 创建转码目录
        val jobs = ArrayList<TranscodeJob>()
        try {
            val transcodeDir = File(TRANSCODE_VIDEO_PATH)
            if (!transcodeDir.exists()) {
                transcodeDir.mkdirs()
            }

            // 生成输出文件路径和转码任务
            for (inputFile in inputPaths) {
                // A given outputPath names the output of a single input; with several inputs each
                // one gets its own file, as one shared path would be overwritten by every job.
                val finalOutputFile = outputPath?.takeIf { inputPaths.size == 1 } ?: run {
                    val outputFileName = "${File(inputFile).nameWithoutExtension}_transcode.mp4"
                    File(transcodeDir, outputFileName).absolutePath
                }

                // 确保输出文件不存在
                File(finalOutputFile).apply {
                    if (exists()) {
                        delete()
                    }
                    // The file is created empty up front so that a path that cannot be written
                    // fails here, before any transcoding starts.
                    createNewFile()
                }

                jobs.add(TranscodeJob(inputFile, finalOutputFile))
            }

            // 执行转码
            return VideoProcessor.processVideos(jobs, onProgress)
        } catch (e: CancellationException) {
            throw e
        } catch (e : Exception) {
            // Any failure while preparing paths or transcoding drops every job and returns an
            // empty list, not only the failing input.
            Log.d(TAG, "transcodeVideo: failed", e)
            return emptyList()
        }
    }

    fun getVideoInfo(path: String): VideoInfo? {
        return VideoProcessor.getVideoInfo(path)
    }
}
