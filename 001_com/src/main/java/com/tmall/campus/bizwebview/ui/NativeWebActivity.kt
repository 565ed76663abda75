/*
 * Hosts a system WebView for the URL in the "url" extra and connects the page's file inputs to the
 * camera and the gallery. onCreate sets up two clients: the WebViewClient keeps http and https
 * navigation in the view and hands other schemes to Navigator, while the WebChromeClient updates
 * the title bar and handles file choosers. A file request stores the page's callback, checks
 * camera and storage permission, and then opens a chooser, shows a settings dialog, or asks for
 * the permission. onActivityResult or noResultForCallback answers that callback and clears it.
 */
package com.tmall.campus.bizwebview.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.didi.drouter.annotation.Router
import com.luck.picture.lib.utils.PictureFileUtils
import com.tmall.campus.bizwebview.R
import com.tmall.campus.bizwebview.plugin.Navigator
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

@Router(path = "/system/web")
class NativeWebActivity : AppCompatActivity() {

    private val webView: WebView by lazy {
        findViewById(R.id.web_container)
    }

    private val titleBar: CampusTitleBar by lazy {
        findViewById(R.id.title_bar)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.system_webview)

        val url = intent.getStringExtra(KEY_URL)
        // A missing or empty URL closes the screen, and the return stops the rest of setup from
        // running on a finishing activity.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.builtInZoomControls = false
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.settings.loadWithOverviewMode = true

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val scheme = request?.url?.scheme
                // http and https URLs are reloaded in this same WebView, and returning true means
                // the WebView does not also handle the request itself.
                return if (scheme == "http" || scheme == "https") {
                    webView.loadUrl(request!!.url.toString())
                    true
                } else {
                    // Any other scheme is passed to Navigator; returning true stops the WebView
                    // from trying to load it.
                    request?.url?.let { Navigator.openPage(this@NativeWebActivity, it) }
                    true
                }
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                title?.let {
                    // A title that starts with "http" is treated as a URL and not shown, so the
                    // bar keeps its previous title.
                    if (it.isNotEmpty() && it.startsWith("http").not()) {
                        titleBar.setTitle(it)
                    }
                }
            }

            override fun onShowFileChooser(
                webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                try {
                    Log.d(TAG, "onShowFileChooser: ${RTPermissions.getPermissionState(this@NativeWebActivity, TAKE_PHOTO_PERMISSION)}")
                    // The callback is stored before branching so that every later path can answer
                    // it: dialog dismissal, a refused request, or the activity result.
                    fileUpLoadCallback = filePathCallback
                    when (RTPermissions.getPermissionState(this@NativeWebActivity, TAKE_PHOTO_PERMISSION)) {
                        PermissionState.ALLOWED -> {
                            openFileSelection()
                        }
                        PermissionState.DENY -> {
                            showPermissionDialog()
                        }
                        else -> {
                            RTPermissions.requestPermissions(
                                TAKE_PHOTO_PERMISSION,
                                Resource.getString(com.tmall.campus.ui.R.string.camera_and_storage_permission_content)
                            ) {
                                if (it) {
                                    openFileSelection()
                                } else {
                                    noResultForCallback()
                                }
                            }
                        }
                    }
                } catch (e: ActivityNotFoundException) {
                    // Returning false tells the WebView that no chooser was shown.
                    Log.d(TAG, "onShowFileChooser: exception: ${e.message}")
                    return false
                }

                return true
            }
        }

        webView.loadUrl(url)

        titleBar.setOnLeftClickListener {
            finish()
        }
    }

    private var fileUpLoadCallback: ValueCallback<Array<Uri>>? = null
    private var imageUri: Uri? = null

    private fun showPermissionDialog() {
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(com.tmall.campus.ui.R.string.camera_and_storage_permission_title),
            Resource.getString(com.tmall.campus.ui.R.string.camera_and_storage_permission_content)
        )
        dialog.setOnDismissListener {
            // True means the user confirmed, so app settings open; the upload is still answered
            // with null, so the page must ask again after permission is granted.
            if (it) {
                JumpPathUtils.openSettings(this)
            }
            noResultForCallback()
        }
        dialog.show(supportFragmentManager, null)
    }

    fun openFileSelection() {
        val timeStamp = SimpleDateFormat(
            "yyyyMMdd_hhmmss",
            Locale.CHINA
        ).format(System.currentTimeMillis())
        // The name has the form IMG_<yyyyMMdd_hhmmss>.jpg, which makes it unique to the second.
        val imageFileName = "IMG_$timeStamp.jpg"
        // On Android 10 and later the photo target is a MediaStore entry; earlier versions use a
        // file in the external storage root, turned into a Uri by PictureFileUtils.parUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageUri = createImageUri(imageFileName)
        } else {
            val storageDir = "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}${imageFileName}"
            imageUri = PictureFileUtils.parUri(this, File(storageDir))
        }
        val captureIntent = Intent("android.media.action.IMAGE_CAPTURE").apply {
            // Because the camera writes to imageUri, its result usually carries no data Uri, which
            // is why onActivityResult falls back to imageUri.
            putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        }
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val chooser = Intent.createChooser(pickIntent, "选择上传方式")
        // The gallery pick is the main target and the camera is added as an initial intent, so
        // both show up in one chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(captureIntent))
        startActivityForResult(chooser, CHOOSER_REQUEST_CODE)
    }

    fun createImageUri(fileName: String): Uri? {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
        contentValues.put(MediaStore.Images.Media.TITLE, fileName)
        // insert can return null, and then the capture intent gets no output target.
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
    }

    fun noResultForCallback() {
        // Answering null tells the WebView that nothing was chosen, so the page can open a chooser
        // again; clearing the field prevents a second answer.
        fileUpLoadCallback?.onReceiveValue(null)
        fileUpLoadCallback = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK, including a cancel, answers the pending callback with null,
        // whatever the request code.
        if (resultCode != RESULT_OK) {
            noResultForCallback()
            return
        }
        if (requestCode == CHOOSER_REQUEST_CODE && fileUpLoadCallback != null) {
            val results = ArrayList<Uri>()
            val uriValue = data?.data
            val uriClipValue = data?.clipData
            // The checks run in order: one picked Uri first, then a multi-selection in clipData
            // (three items give three Uris), and otherwise the camera output at imageUri.
            when {
                uriValue != null -> {
                    results.add(uriValue)
                }
                uriClipValue != null -> {
                    for (i in 0 until uriClipValue.itemCount) {
                        val item = uriClipValue.getItemAt(i)
                        item?.uri?.let { results.add(it) }
                    }
                }
                else -> {
                    imageUri?.let { results.add(it) }
                }
            }
            // The array may be empty when no source yielded a Uri, for example when imageUri is
            // null.
            fileUpLoadCallback?.onReceiveValue(results.toTypedArray())
            fileUpLoadCallback = null
        }
    }

    companion object {
        const val TAG = "NativeWebActivity"
        const val KEY_URL = "url"
        const val CHOOSER_REQUEST_CODE = 0

        /**
         * The same array is used both to check the permission state and to request the permission.
         */
        val TAKE_PHOTO_PERMISSION: Array<String> by lazy {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }
}
