/*
 * Gives web pages the last saved screenshot as Base64 JPEG text through a WindVane plugin. execute
 * routes the getScreenshot action. getScreenshot reads a URI string from KVPreferences, turns it
 * into a file path with FileUtils and passes that path to loadAndCompressBitmap, which downsamples
 * and re-encodes the image. Each failure sends an error through the callback and stops, so the
 * page gets one reply. Success sends a JSON object holding the image under the screenshot key.
 */
package com.tmall.campus.bizwebview.plugin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.util.Base64
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.webview.annotations.Version
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * Name: FeedbackJsBridge
 */
@Version(1)
class FeedbackJsBridge: WVApiPlugin() {


    companion object{
        const val PLUGIN_NAME = "FeedbackJsBridge"
        const val ACTION_GET_SCREENSHOT = "getScreenshot"
        const val PARAM_SCREENSHOT = "screenshot"
        const val KEY_SCREENSHOT = "last_screenshot_uri"
        const val DEFAULT_SAMPLE_SIZE = 2
    }

    /**
     * Returns true for every action, unknown ones included; an unknown action is answered with an
     * error message instead of being declined.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        Logger.d(PLUGIN_NAME, "execute: $action")
        when(action){
            ACTION_GET_SCREENSHOT -> getScreenshot(callback)
            else -> callback?.safeError("the method: $action is not supported!")
        }
        return true
    }

    fun getScreenshot(callback: WVCallBackContext?) {
        callback ?: return
        // The work runs in a coroutine launched with Dispatchers.IO, since reading and decoding
        // the file blocks.
        callback.launch(Dispatchers.IO) {
            val json = JSONObject()
            val result = try {
                val uri = KVPreferences.get(KEY_SCREENSHOT, "")
                val context = callback.webview.context
                val path: String? = FileUtils.readFileFromUri(context, Uri.parse(uri))
                // A URI that resolves to no path ends the request with an error before any
                // decoding is tried.
                if (path.isNullOrEmpty()) {
                    callback.safeError("file path is null or empty")
                    return@launch
                }
                val bytes = loadAndCompressBitmap(path)
                Base64.encodeToString(bytes, Base64.DEFAULT)
            } catch (e: FileNotFoundException) {
                callback.safeError("file not found")
                return@launch
            } catch (e: Exception) {
                e.printStackTrace()
                callback.safeError("read file error")
                return@launch
            }
            result ?: run {
                callback.safeError("result is null")
                return@launch
            }

            json.put(PARAM_SCREENSHOT, result)

            callback.safeSuccess(json)
        }
    }

    fun loadAndCompressBitmap(filePath: String?): ByteArray {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        // The sample size is fixed and not taken from the measured bounds, so each side is halved:
        // a 1080x2400 screenshot decodes to 540x1200, which is a quarter of the pixels.
        options.inSampleSize = DEFAULT_SAMPLE_SIZE
        options.inJustDecodeBounds = false
        val thumbnail = BitmapFactory.decodeFile(filePath, options)
        val stream = ByteArrayOutputStream()
        // At quality 100 the JPEG step removes little, so the downsampling is what shrinks the
        // output.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }
}
