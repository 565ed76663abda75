/*
 * Shows a mind-map tree, passed in as a JSON intent extra, in a zoomable full-screen view and lets
 * the user save it as a PNG in the photo album. initView parses the extra, hands the tree to the
 * view and wires the close and download buttons. A download first checks the storage permission
 * state and then saves, shows a guide to system settings, or asks for the permission before
 * saving. Saving exports the bitmap on the main-thread coroutine, writes the file on the IO
 * dispatcher and reports the result with a toast.
 */
package com.tmall.campus.ainote.detail

import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.fastjson.JSON
import com.didi.drouter.annotation.Router
import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.bean.MindMapNode
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.ScreenshotUtils
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.tmall.campus.permission.R as PR
import com.tmall.campus.ui.R as CR

/**
 * 全屏思维导图 Activity
 * 路由：/ainote/mindmap
 * 参数：mindMapData（JSON 字符串，MindMapNode 格式）
 */
@Router(path = "/ainote/mindmap")
class MindMapFullActivity : BaseActivity() {

    companion object

    private lateinit var mindMapView: MindMapView
    private lateinit var ivClose: ImageView
    private lateinit var llDownload: LinearLayout

    override fun getLayoutId(): Int = R.layout.activity_mind_map_full

    override fun getTrackPageName(): String = "page_mind_map_full"

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        mindMapView = findViewById(R.id.mind_map_view)
        ivClose = findViewById(R.id.iv_close)
        llDownload = findViewById(R.id.ll_download)

        mindMapView.zoomEnabled = true

        // When the extra is missing or blank, or parses to null, setData is never called.
        val rawData = intent.getStringExtra("mindMapData")
        if (!rawData.isNullOrBlank()) {
            val tree = JSON.parseObject(rawData, MindMapNode::class.java)
            if (tree != null) {
                mindMapView.setData(tree)
            }
        }

        ivClose.setOnThrottleClickListener { finish() }

        llDownload.setOnThrottleClickListener {
            downloadMindMap()
        }
    }

    override fun initData() {}

    private fun downloadMindMap() {
        // Each tap re-reads the permission state, so a grant made in system settings takes effect
        // on the next tap.
        val permissionState = RTPermissions.getPermissionState(this, PermissionManager.storagePermissions)
        when (permissionState) {
            PermissionState.ALLOWED -> saveMindMapToAlbum()
            // A denied state does not prompt again; it explains the permission and offers to open
            // settings instead.
            PermissionState.DENY -> showStoragePermissionGuideDialog()
            PermissionState.UNKNOWN -> {
                // The save runs only if every requested permission was granted; a refusal ends the
                // flow silently.
                RTPermissions.requestAlbum { allGranted ->
                    if (allGranted) saveMindMapToAlbum()
                }
            }
            else -> Unit
        }
    }

    private fun showStoragePermissionGuideDialog() {
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(PR.string.permission_album_title),
            Resource.getString(PR.string.permission_album_content),
        )
        // The listener receives whether the user confirmed, and only a confirmation opens the app
        // settings page.
        dialog.setOnDismissListener { confirmed ->
            if (confirmed) {
                JumpPathUtils.openSettings(this)
            }
        }
        dialog.show(supportFragmentManager, "storage_permission")
    }

    private fun saveMindMapToAlbum() {
        // lifecycleScope cancels this coroutine when the activity is destroyed, so no toast or
        // write continues after the screen is gone.
        lifecycleScope.launch {
            // The export runs on the main dispatcher that lifecycleScope uses by default, and a
            // null bitmap ends the save with the failure toast.
            val bitmap = mindMapView.exportBitmap()
            if (bitmap == null) {
                ToastUtils.showToast(Resource.getString(CR.string.share_note_save_failed))
                return@launch
            }
            // The millisecond timestamp gives each export its own file name, so repeated saves do
            // not share a name.
            val fileName = "mind_map_${System.currentTimeMillis()}.png"
            // Only the file write moves to the IO dispatcher, and its boolean result chooses
            // between the success and failure toasts.
            val success = withContext(Dispatchers.IO) {
                ScreenshotUtils.saveBitmapToAlbum(this@MindMapFullActivity, bitmap, fileName)
            }
            ToastUtils.showToast(
                Resource.getString(if (success) CR.string.share_note_saved_album else CR.string.share_note_save_failed)
            )
        }
    }
}
