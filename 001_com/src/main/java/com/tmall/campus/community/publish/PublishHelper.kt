/*
 * Uploads a post's local images, videos, optional audio and optional paid-content zip, then
 * rewrites the request with the resulting object keys. uploadMediaFile runs one IO coroutine per
 * image, one coroutine that handles all videos in turn, and one for audio. These coroutines share
 * copy-on-write result lists, which are read only after every deferred is awaited, then sorted by
 * original index and mapped onto the request. Each video is transcoded, gets its cover uploaded
 * through uploadCoverPic, and is then compressed or uploaded directly by compressVideo through
 * doUpload, with deleteTempFile removing intermediate files. Callback APIs are turned into suspend
 * calls with suspendCancellableCoroutine and safeResume.
 */
package com.tmall.campus.community.publish

import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.post.AudioUtil
import com.tmall.campus.community.post.bean.CustomPostLocalRequest
import com.tmall.campus.community.post.bean.MediaItemMapper
import com.tmall.campus.community.post.bean.PostPaidContent
import com.tmall.campus.community.post.bean.PostRequest
import com.tmall.campus.fileuploader.FileUploader
import com.tmall.campus.photoselector.MediaFile
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.ImageUtil
import com.tmall.campus.utils.safeResume
import com.tmall.campus.utils.extensions.addOrReplaceQueryParam
import com.tmall.campus.video.VideoCompress
import com.tmall.campus.video.VideoUtil

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object PublishHelper {

    const val TAG = "PublishHelper"

    /**
     * Query parameter names added to uploaded image and cover keys to carry their pixel width and
     * height.
     */
    const val KEY_XY_WIDTH = "tmxy_width"
    const val KEY_XY_HEIGHT = "tmxy_height"
    /**
     * Converts the collected MediaItemWithIndex entries into the request's mediaList at the end of
     * uploadMediaFile.
     */
    @JvmField
    val mediaItemMapper = MediaItemMapper()

    const val AUDIO_MIMETYPE = "audio"
    /**
     * Returns true only when every image, the video step and the audio step report success. The
     * request is updated even on failure: uploaded files are removed from mediaFiles, and
     * mediaList and audioMediaItem hold only what succeeded.
     */
    suspend fun uploadMediaFile(postLocalRequest: PostRequest): Boolean {
        return coroutineScope {
            // Both lists are appended from concurrent IO coroutines, which is why copy-on-write
            // lists are used.
            val mediaList = CopyOnWriteArrayList<CustomPostLocalRequest.MediaItemWithIndex>()
            val upLoadSuccessFileList = CopyOnWriteArrayList<MediaFile>()

            val midaFiles = postLocalRequest.mediaFiles
            val audioFile = postLocalRequest.audioFile
            // Written by the audio coroutine and read only after audioDeferred has been awaited.
            var audioMediaItem: CustomPostLocalRequest.AudioMediaItem? = null
            // Nothing to upload counts as success and leaves the request untouched.
            if (midaFiles.isNullOrEmpty() && audioFile == null) {
                return@coroutineScope true
            }
            
            // Items whose mimeType is neither "image" nor "video" land in neither list, so they
            // are never uploaded and stay in mediaFiles.
            val imageList = midaFiles?.filter { it.mimeType == "image" }
                ?.let { CopyOnWriteArrayList(it) }

            val videoList = midaFiles?.filter { it.mimeType == "video" }
                ?.let { CopyOnWriteArrayList(it) }

            PublishLogger.reportProcess("uploadMediaFile", "imageSize: ${imageList?.size}" + " videoSize: ${videoList?.size}")

            // One async per image, so images upload concurrently. Each yields false for a blank
            // path, a null converted path or a blank object key.
            val imageDeferredList = imageList?.map { image ->
                async(Dispatchers.IO) {
                    val originImagePath = image.filePath ?: ""
                    if (originImagePath.isBlank()) {
                        return@async false
                    }

                    // On API 28 and above the image goes through getConvertImagePath first, and a
                    // null result fails that image.
                    val imagePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ImageUtil.getConvertImagePath(originImagePath)
                    } else {
                        originImagePath
                    }
                    if (imagePath != null) {

                        val uploadRet = FileUploader.upload(imagePath)

                        if (uploadRet?.objectKey.isNullOrBlank()) {

                            PublishLogger.reportProcess("uploadMediaFile", "upload image failed", imagePath)
                            
                            false
                        } else {
                            upLoadSuccessFileList.add(image)
                            uploadRet?.objectKey?.let { key ->
                                val wh = getWHParam(imagePath)
                                val path =
                                    key.addOrReplaceQueryParam(KEY_XY_WIDTH, wh.first.toString())
                                        .addOrReplaceQueryParam(KEY_XY_HEIGHT, wh.second.toString())
                                // index keeps the item's original position, so the final sort
                                // restores selection order.
                                mediaList.add(
                                    CustomPostLocalRequest.MediaItemWithIndex(
                                        CommunitySourceType.IMG.type,
                                        path, wh.first, wh.second, null, null, null, null, index = image.index
                                    )
                                )
                            }
                            PublishLogger.reportProcess("uploadMediaFile", "upload image success", imagePath)
                            true
                        }
                    } else {
                        false
                    }
                }
            }

            // Videos are handled one after another inside this single coroutine, which stops at
            // the first failure. Videos finished before that stay in mediaList and in the success
            // list.
            val videoDeferred = async(Dispatchers.IO) {
                // videoFiles can be shorter than videoList when paths are null.
                // transcodeVideoPaths[idx] is later paired with videoPaths[idx], so the count
                // check below must pass.
                val videoFiles = videoList?.map { it.filePath }?.filterNotNull() ?: emptyList()
                val videoPaths = videoList
                if (videoPaths.isNullOrEmpty()) {
                    return@async true
                }
                
                val transcodeVideoPaths = transcodeVideo(videoFiles)
                
                if (transcodeVideoPaths.size != videoPaths.size) return@async false
                
                transcodeVideoPaths.forEachIndexed { idx, videoFilePath ->
                    val coverFilePath = VideoUtil.getVideoCoverFile(videoFilePath)?.absolutePath
                    
                    // When no cover file is produced, uploadCoverPic returns null and the video
                    // fails at the next check.
                    val wh =
                        coverFilePath?.let { getWHParam(it) } ?: Pair(null, null)
                    val coverFileUrl = uploadCoverPic(coverFilePath)
                    if (coverFileUrl.isNullOrBlank()) return@async false
                    // The cover key, tagged with the cover's dimensions, is stored as vidKey. The
                    // key of the uploaded video itself goes into imgKey, as the third element of
                    // the Triple.
                    val path =
                        coverFileUrl.addOrReplaceQueryParam(KEY_XY_WIDTH, wh.first.toString())
                            .addOrReplaceQueryParam(KEY_XY_HEIGHT, wh.second.toString())
                    
                    val compressVideoResult = compressVideo(videoFilePath)
                    
                    val uploadResult = compressVideoResult.first
                    val compressSuccessRet = compressVideoResult.second
                    // false here covers both failed compression and failed upload. Temporary files
                    // are removed before returning.
                    if (!compressSuccessRet) {
                        deleteTempFile(videoFilePath, uploadResult, coverFilePath)
                        
                        PublishLogger.reportUpload(
                            3501,
                            "upload video failed",
                            videoFilePath,
                        )
                        return@async false
                    }
                    PublishLogger.reportUpload(
                        3502,
                        "upload video success",
                        uploadResult,
                    )
                    upLoadSuccessFileList.add(videoPaths[idx])
                    // Metadata is read from the file that was actually uploaded. Duration and
                    // frame rate are turned into strings, so a null value becomes "null".
                    val videoInfo = VideoUtil.getVideoInfo(uploadResult)
                    mediaList.add(
                        CustomPostLocalRequest.MediaItemWithIndex(
                            CommunitySourceType.VID.type, vidKey = path, width = wh.first, height =wh.second,
                            imgKey = compressVideoResult.third, audioKey = null, audioInfo = null,
                            vidInfo = CustomPostLocalRequest.VidInfo(
                                bitrate = videoInfo?.bitrate,
                                duration = videoInfo?.duration.toString(),
                                format = videoInfo?.format,
                                width = videoInfo?.width,
                                height = videoInfo?.height,
                                framerate = "${videoInfo?.frameRate}",

                                ), index = videoPaths[idx].index
                        )
                    )

                    // Cleanup also runs on success. Paths without the marker substrings checked in
                    // deleteTempFile are left in place.
                    deleteTempFile(videoFilePath, uploadResult, coverFilePath)

                }
                true
            }

            // Audio is uploaded without compression or a size check. A missing audio file or blank
            // path counts as success.
            val audioDeferred = async(Dispatchers.IO) {
                val originAudioPath = audioFile?.filePath ?: ""
                if (audioFile == null || originAudioPath.isBlank()) {
                    return@async true
                }
                val uploadRet = FileUploader.upload(originAudioPath, isCompression = false, needCheckSize = false)
                // Audio info is read whatever the upload outcome is, but it is used only on
                // success.
                val audioInfo = AudioUtil.getAudioInfo(originAudioPath)
                if (uploadRet?.objectKey.isNullOrBlank()) {
                    false
                } else {

                    audioMediaItem = CustomPostLocalRequest.AudioMediaItem(
                        audioKey = uploadRet?.objectKey,
                        type = "AUD",
                        audioInfo = CustomPostLocalRequest.AudioInfo(
                            audioInfo?.format,
                            duration = "${audioInfo?.duration}",
                            bitrate = audioInfo?.bitrate,
                        )
                    )
                    true
                }
            }

            // Every deferred is awaited, so all uploads finish before the request is touched, even
            // when one has already returned false.
            val allResults = mutableListOf<Boolean>()

            imageDeferredList?.let {
                allResults.addAll(it.map { deferred -> deferred.await() })
            }
            allResults.add(videoDeferred.await())
            allResults.add(audioDeferred.await())

            val retSuccess = allResults.all { it }

            // Uploaded files are matched by equality against upLoadSuccessFileList, leaving only
            // files still to upload.
            postLocalRequest.mediaFiles = postLocalRequest.mediaFiles?.filterNot {
                upLoadSuccessFileList.contains(it)
            }
            if(mediaList.size > 1){
                // Coroutines finish in any order, so this sort restores the original indices. For
                // example, a video at index 0 that finishes after an image at index 1 still comes
                // first.
                mediaList.sortBy { it.index }
            }
            postLocalRequest.mediaList = mediaItemMapper.transform(mediaList)
            postLocalRequest.audioMediaItem = audioMediaItem
            return@coroutineScope retSuccess
        }

    }

    /**
     * Deletes only intermediate files, recognised by substrings in their paths. doUpload passes
     * the same path twice, so either marker triggers deletion.
     */
    fun deleteTempFile(
        transcodeVideoPath: String,
        compressVideoPath: String,
        coverFilePath: String?
    ) {
        if (transcodeVideoPath.contains("transcode_video")) {
            FileUtils.delete(transcodeVideoPath)
        }
        if (compressVideoPath.contains("compress_video")) {
            FileUtils.delete(compressVideoPath)
        }
        if (coverFilePath?.contains("cover") == true) {
            FileUtils.delete(coverFilePath)
        }
    }

    /**
     * Returns the cover's object key, or null. The cover file is deleted after an upload result
     * arrives, whether the key is blank or not. A null result leaves the file in place.
     */
    suspend fun uploadCoverPic(coverFilePath: String?): String? {
        if (coverFilePath == null) {
            return null
        }
        val result = FileUploader.upload(coverFilePath, false)
        
        if (result == null) {
            
            return null
        }
        if (result.objectKey.isNullOrBlank()) {
            PublishLogger.reportProcess("uploadCoverPic", "upload cover failed", coverFilePath)
            FileUtils.delete(coverFilePath)
            return null
        }
        
        PublishLogger.reportProcess("uploadCoverPic", "upload cover success", coverFilePath)
        FileUtils.delete(coverFilePath)
        return result.objectKey
    }

    suspend fun transcodeVideo(inputFilePaths: List<String>): List<String> {
        // A null result becomes an empty list, which uploadMediaFile treats as a count mismatch.
        return VideoUtil.transcodeVideo(inputFilePaths) ?: emptyList()
    }

    /**
     * Returns the path that was processed, whether the upload succeeded, and the object key. Files
     * larger than PostUtils.compressThreshold, as measured by getFileSizeFromPath, are compressed
     * first. Smaller files are uploaded as they are.
     */
    suspend fun compressVideo(filePath: String): Triple<String, Boolean, String?> {
        return suspendCancellableCoroutine { continuation ->
            val coroutineScope =
                CoroutineScope(continuation.context)

            Log.d(TAG, "compressVideo: ${FileUtils.getFileSizeFromPath(filePath)}")
            if (FileUtils.getFileSizeFromPath(filePath) > PostUtils.compressThreshold) {
                // For example, /a/clip.mp4 becomes clip_compress.mp4 inside COMPRESS_VIDEO_PATH,
                // and the directory is created if missing.
                val compressVideoName = File(filePath).nameWithoutExtension + "_compress.mp4"
                if (!File(VideoUtil.COMPRESS_VIDEO_PATH).exists()) {
                    File(VideoUtil.COMPRESS_VIDEO_PATH).mkdirs()
                }

                val resultFilePath =
                    VideoUtil.COMPRESS_VIDEO_PATH + File.separator + compressVideoName
                VideoCompress.compressVideoLow(
                    filePath, resultFilePath,
                    object : VideoCompress.CompressListener {
                        override fun onStart() {
                            PublishLogger.reportProcess("compressVideo", "onStart")
                        }

                        override fun onSuccess() {
                            // doUpload suspends, so the success callback launches a coroutine
                            // instead of calling it directly.
                            coroutineScope.launch {
                                PublishLogger.reportProcess("compressVideo", "onSuccess", resultFilePath)
                                val doUploadResult = doUpload(resultFilePath)
                                
                                continuation.safeResume(Triple(resultFilePath, doUploadResult.first, doUploadResult.second))
                            }

                        }

                        override fun onFail() {
                            
                            PublishLogger.reportProcess("compressVideo", "onFail")
                            // On failure the returned path is still the intended output path,
                            // which uploadMediaFile passes to deleteTempFile.
                            continuation.safeResume(Triple(resultFilePath, false, null))
                        }

                        override fun onProgress(percent: Float) {
                            
                        }
                    }
                )
            } else {
                // Below the threshold the first element of the result is the input path itself.
                coroutineScope.launch {
                    val uploadResult = doUpload(filePath)
                    continuation.safeResume(Triple(filePath,uploadResult.first, uploadResult.second))
                }
            }
        }

    }

    /**
     * Only the image header is decoded, so no bitmap is allocated. If decoding fails,
     * BitmapFactory sets both values to -1.
     */
    fun getWHParam(path: String): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return Pair(options.outWidth, options.outHeight)
    }

    /**
     * Adapts the callback-based uploadAsync to a suspend call; on a blank key the uploaded file is
     * deleted before reporting failure if it is a generated temporary file.
     */
    suspend fun doUpload(filePath: String): Pair<Boolean, String?> {
        return suspendCancellableCoroutine {
            // The launched upload runs in the continuation's context. The callback resumes the
            // continuation once, with success and the key, or with failure and null.
            val tmpCoroutineScope = CoroutineScope(it.context)
            tmpCoroutineScope.launch {
                FileUploader.uploadAsync(
                    uploadFilePath = filePath, isCompression = false,
                    needCheckSize = false, callback = { uploadRet ->
                        if (!uploadRet.objectKey.isNullOrBlank()) {
                            it.safeResume(Pair(true, uploadRet.objectKey))
                        } else {
                            deleteTempFile(filePath, filePath, null)
                            it.safeResume(Pair(false, null))
                        }
                    }
                )
            }
        }
    }

    /**
     * Returns true when there is no zip path or it is blank. On a successful upload, a FileContent
     * entry is appended and the zip is deleted. If paidContent or its content is null, the key is
     * dropped but true is still returned. A failed upload returns false and keeps the zip.
     */
    suspend fun uploadPaidContentFile(
        customPostLocalRequest: CustomPostLocalRequest
    ): Boolean {
        val paidFileZipPath = customPostLocalRequest.paidFileZipPath ?: return true
        if (paidFileZipPath.isBlank()) {
            return true
        }
        val uploadRet = FileUploader.upload(paidFileZipPath, isCompression = false, needCheckSize = false)

        if (uploadRet?.objectKey.isNullOrBlank()) {
            
            return false
        } else {
            customPostLocalRequest.paidContent?.content?.add(
                PostPaidContent.FileContent(
                    uploadRet?.objectKey,
                    FileUtils.getFileSize(
                        AppInfo.getAppContext(), customPostLocalRequest.paidFileZipPath
                    )
                )
            )
            FileUtils.delete(paidFileZipPath)
            return true
        }
    }
}
