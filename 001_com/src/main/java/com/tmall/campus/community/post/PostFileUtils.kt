/*
 * Checks whether a file picked for a post may be attached and picks the icon shown for its type.
 * Both suspend functions first derive the extension, from a path or, when the string parses as a
 * URI, from a content URI. isPostFileValid then tests it against a config-supplied whitelist and a
 * 5 MB size cap, showing a toast on rejection, while getFileTypeIcon maps it to a drawable through
 * fixed extension lists.
 */
package com.tmall.campus.community.post

import android.content.Context
import android.net.Uri
import com.alibaba.fastjson.JSON
import com.tmall.campus.community.R
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.ToastUtils

object PostFileUtils {

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; a file of exactly that size still passes.
     */
    private const val FIVE_M_BYTES = 5 * 1024 * 1024

    /**
     * Parsed as a JSON array of allowed extensions; the string is read once when the object is
     * first used.
     */
    private val FILE_TYPE_LIST = ConfigUtils.readStringConfig("post_file_type_list", "")

    private val IMAGE_EXTENSION_LIST = listOf(
        "jpg",
        "png",
        "jpeg",
        "heic",
        "tif",
        "tiff",
        "avif",
        "bmp",
        "webp",
    )

    private val WORD_EXTENSION_LIST = listOf(
        "doc",
        "docx"
    )

    private val EXCEL_EXTENSION_LIST = listOf(
        "xls",
        "xlsx"
    )

    private val PPT_EXTENSION_LIST = listOf(
        "ppt",
        "pptx"
    )

    private val GIF_EXTENSION_LIST = listOf(
        "gif"
    )

    private val VISIO_EXTENSION_LIST = listOf(
        "vstx",
        "vsdx",
        "vssx",
        "vsdm"
    )

    private val OUTLOOK_EXTENSION_LIST = listOf(
        "pst",
        "ost"
    )

    private val RTF_EXTENSION_LIST = listOf(
        "rtf"
    )

    private val TXT_EXTENSION_LIST = listOf(
        "txt"
    )

    private val PDF_EXTENSION_LIST = listOf(
        "pdf"
    )

    suspend fun isPostFileValid(context: Context, filePathOrUri: String?): Boolean {
        if (filePathOrUri == null) {
            return false
        }

        val fileSuffix = if (!FileUtils.isStringAValidUri(filePathOrUri)) {
            FileUtils.getFileExtensionFromPath(filePathOrUri)
        } else {
            val uri = Uri.parse(filePathOrUri)
            FileUtils.getFileExtensionFromUri(context, uri)
        }

        // Type is checked before size, so a file that fails both shows only the invalid-type
        // toast.
        if (!isFileExtensionValid(fileSuffix)) {
            ToastUtils.showToast(Resource.getString(R.string.file_invalid_type))
            return false
        }

        if (FileUtils.getFileSize(context, filePathOrUri) > FIVE_M_BYTES) {
            ToastUtils.showToast(Resource.getString(R.string.file_oversize))
            return false
        }

        return true
    }

    /**
     * 白名单校验
     */
    fun isFileExtensionValid(fileSuffix: String?): Boolean {
        return try {
            // For example, a list of ["pdf","docx"] and suffix "PDF" lowercases to "pdf" and
            // passes; malformed JSON or any other exception yields false.
            JSON.parseArray(FILE_TYPE_LIST, String::class.java)
                .contains(fileSuffix?.lowercase())
        } catch (e: Exception) {
            false
        }
    }

    suspend fun getFileTypeIcon(context: Context, filePathOrUri: String): Int {
        return try {
            // Failures while reading the extension fall into the catch and give the unknown icon.
            val fileSuffix = if (!FileUtils.isStringAValidUri(filePathOrUri)) {
                FileUtils.getFileExtensionFromPath(filePathOrUri)
            } else {
                val uri = Uri.parse(filePathOrUri)
                FileUtils.getFileExtensionFromUri(context, uri)
            }

            when {
                // Comparisons here are case-sensitive, unlike isFileExtensionValid, so "JPG"
                // reaches the unknown icon; the lists do not overlap, so branch order does not
                // change the result.
                fileSuffix in IMAGE_EXTENSION_LIST -> {
                    R.drawable.ic_type_image
                }

                fileSuffix in WORD_EXTENSION_LIST -> {
                    R.drawable.ic_type_word
                }

                fileSuffix in EXCEL_EXTENSION_LIST -> {
                    R.drawable.ic_type_excel
                }

                fileSuffix in PPT_EXTENSION_LIST -> {
                    R.drawable.ic_type_ppt
                }

                // gif has its own list, so GIF files get a distinct icon rather than the image
                // one.
                fileSuffix in GIF_EXTENSION_LIST -> {
                    R.drawable.ic_type_gif
                }

                fileSuffix in VISIO_EXTENSION_LIST -> {
                    R.drawable.ic_type_visio
                }

                fileSuffix in OUTLOOK_EXTENSION_LIST -> {
                    R.drawable.ic_type_outlook
                }

                fileSuffix in RTF_EXTENSION_LIST -> {
                    R.drawable.ic_type_rtf
                }

                fileSuffix in TXT_EXTENSION_LIST -> {
                    R.drawable.ic_type_txt
                }

                fileSuffix in PDF_EXTENSION_LIST -> {
                    R.drawable.ic_type_pdf
                }
                else -> R.drawable.ic_type_unknown
            }
        } catch (e: Exception) {
            R.drawable.ic_type_unknown
        }
    }
}
