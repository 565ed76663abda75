/*
 * Opens the system chooser to share files, a single image or plain text with other apps. Local
 * files become content URIs through FileProvider under one fixed authority. Each method returns
 * early on a null context or argument. Otherwise it builds a send intent whose chooser title comes
 * from the same string resource.
 */
package com.tmall.campus.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.FileProvider

import com.tmall.campus.ui.R

import java.io.File

object ShareUtil {

    /**
     * 分享多个文件
     */
    fun shareFiles(context: Context?, fileList: List<File?>?) {
        if (context == null || fileList == null || fileList.isEmpty()) {
            return
        }
        val uriList = ArrayList<Uri?>()
        for (item in fileList) {
            val uri = item?.let {
                // The authority must match a provider declared for the app, or getUriForFile
                // throws; shareImage repeats the same string.
                FileProvider.getUriForFile(context, "com.tmall.campus.ui.fileprovider", item)
            }
            uriList.add(uri)
        }
        val shareIntent: Intent
        // Two or more URIs go through ACTION_SEND_MULTIPLE with a list extra, and a single one
        // uses ACTION_SEND. The wildcard type lets receivers accept mixed file kinds.
        if (uriList.size > 1) {
            shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            shareIntent.type = "*/*"
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
        } else {
            shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "*/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriList[0])
        }
        context.startActivity(Intent.createChooser(shareIntent, Resource.getString(R.string.share_title)))
    }

    /**
     * 分享单个图片
     */
    fun shareImage(context: Context?, imageFile: File?) {
        if (context == null || imageFile == null) return
        val imageUri = FileProvider.getUriForFile(
            context,
            "com.tmall.campus.ui.fileprovider",
            imageFile
        )
        val shareAction = Intent().apply {
            action = Intent.ACTION_SEND
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, imageUri)
        }
        context.startActivity(Intent.createChooser(shareAction, Resource.getString(R.string.share_title)))
    }

    fun shareText(context: Context?, text: String?) {
        if (context == null || text == null) return
        val shareAction = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(shareAction, Resource.getString(R.string.share_title)))
    }
}
