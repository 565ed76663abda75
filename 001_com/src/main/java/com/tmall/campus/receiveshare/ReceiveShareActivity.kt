/*
 * Receives a file shared or opened from another app and sends it on to UploadToPrintActivity.
 * ACTION_SEND reads the Uri from EXTRA_STREAM and ACTION_VIEW from the intent data. Any other
 * action closes the activity. After a 500 ms delay, a null Uri closes the activity with a toast;
 * otherwise the user must be logged in, logging in first if needed, before the upload screen opens
 * and this activity finishes.
 */
package com.tmall.campus.receiveshare

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

class ReceiveShareActivity : AppCompatActivity() {

    /**
     * Holds the Uri from the latest intent so onResume can reuse it.
     */
    var data: Uri? = null
    private val storagePermission =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Set when the user leaves for system settings from the guide dialog; onResume reads and
     * clears it.
     */
    private var jumpForPermission = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent()
    }

    private fun handleIntent() {
        when (intent.action) {
            Intent.ACTION_SEND -> {
                data = intent.getParcelableExtra(Intent.EXTRA_STREAM)
                handleData(data)
            }
            Intent.ACTION_VIEW -> {
                data = intent.data
                handleData(data)
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * setIntent must run first, because handleIntent reads the activity's intent property and
     * would otherwise process the old intent again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { setIntent(it) }
        handleIntent()
    }

    private fun handleData(data: Uri?) {
        launch {
            // Every share waits EMPTY_DELAY (500 ms) before the Uri is checked.
            delay(EMPTY_DELAY)
            if (data == null) {
                finish()
                // A null Uri is recorded with the FILE_OVERSIZE code and the detail "uri is null".
                PrintTracker.track(PrintTracker.FILE_OVERSIZE, "uri is null")
                ToastUtils.showToast(Resource.getString(R.string.share_content_invalid))
            } else {
                handleUri(data)
            }
        }
    }

    private fun checkPermission(data: Uri) {
        val permissionState = RTPermissions.getPermissionState(this, storagePermission)
        if (permissionState == PermissionState.ALLOWED) {
            handleUri(data)
        } else if (permissionState == PermissionState.DENY) {
            showPermissionGuideDialog(
                Resource.getString(R.string.upload_permission_title),
                Resource.getString(R.string.upload_permission_content)
            )
        } else {
            RTPermissions.requestPermissions(
                storagePermission,
                Resource.getString(com.tmall.campus.permission.R.string.storage_permission_tip),
                this
            ) {
                if (it) {
                    handleUri(data)
                } else {
                    finish()
                }
            }
        }
    }

    private fun showPermissionGuideDialog(title: String, content: String) {
        val dialog = NormalConfirmDialog.newInstance(
            title,
            content,
            Resource.getString(com.tmall.campus.ui.R.string.dialog_confirm),
            Resource.getString(com.tmall.campus.ui.R.string.dialog_cancel)
        )
        dialog.setOnDismissListener { jump ->
            if (jump) {
                JumpPathUtils.openSettings(this)
                jumpForPermission = true
            } else {
                finish()
            }
        }
        dialog.show(supportFragmentManager, null)
    }

    override fun onResume() {
        super.onResume()
        if (jumpForPermission) {
            // Cleared before the permission check, so each return from settings is handled at most
            // once.
            jumpForPermission = false
            if (RTPermissions.getPermissionState(
                    this,
                    storagePermission
                ) == PermissionState.ALLOWED
            ) {
                // With no stored Uri the block returns and nothing else happens.
                handleUri(data ?: return)
            }
        }
    }

    private fun gotoUpload(data: Uri) {
        startActivity(Intent(this, UploadToPrintActivity::class.java).also {
            // The Uri goes under EXTRA_STREAM, the same key an ACTION_SEND share uses.
            it.putExtra(Intent.EXTRA_STREAM, data)
        })
        // Finishing right after starting the upload screen keeps this activity out of the back
        // stack.
        finish()
    }

    private fun handleUri(uri: Uri) {
        launch(Dispatchers.Main) {
            // When not logged in, three login outcomes are hooked before login starts: success
            // continues with the same Uri, while cancel or failure close the activity.
            if (UserCenter.isLogin()) {
                gotoUpload(uri)
            } else {
                UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_SUCCESS) {
                    gotoUpload(uri)
                }
                UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
                    finish()
                }
                UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_FAILED) {
                    finish()
                }
                UserCenter.startLogin()
            }
        }
    }

    companion object {
        private const val EMPTY_DELAY = 500L
    }
}
