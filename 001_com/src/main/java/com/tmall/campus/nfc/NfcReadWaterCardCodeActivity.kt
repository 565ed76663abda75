/*
 * Shows a bottom-anchored, full-width window 300 dp tall that waits for an NFC tag and returns its
 * ID as uppercase hex in the "id" extra, or a negative code in the "reason" extra. initData ends
 * the activity at once when the device has no adapter or NFC is off. While resumed, foreground
 * dispatch routes tags back to this same activity, so they arrive through onNewIntent and then
 * dispatchNFCIntent and handleNdefRecords. Every outcome uses RESULT_OK, so callers must tell them
 * apart by the extras. The activity also closes when the app goes to the background, through a
 * callback registered in initView and removed in onDestroy.
 */
package com.tmall.campus.nfc

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.didi.drouter.annotation.Router
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppLifecycle
import com.tmall.campus.utils.ToastUtils

@Router(path = "/nfc/readWaterCardCode")
class NfcReadWaterCardCodeActivity : BaseActivity() {

    companion object {
        const val TAG = "NfcReadActivity"
        /**
         * Negative values are sent only in the "reason" extra; a successful read sends "id"
         * instead.
         */
        const val CODE_NOT_SUPPORT = -2
        const val CODE_NOT_ENABLE = -3
        const val CODE_NOT_READ = -4
    }

    var nfcAdapter: NfcAdapter? = null
    /**
     * Closes the reader whenever the app moves to the background, so no read stays pending there.
     */
    private val lifecycleCallback = object : AppLifecycle.LifecycleCallback() {
        override fun onBackground() {
            finish()
        }
    }

    private val btn: TextView by lazy {
        findViewById(R.id.btn)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate, because window features have to be requested before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        val window = window
        if (window != null) {
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_300).toInt()
            lp.gravity = Gravity.BOTTOM
            window.attributes = lp
        }
    }

    override fun initData() {
        // Returns null on devices without NFC hardware.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if (nfcAdapter == null) {
            val text: String = this.getString(R.string.nfc_not_support)
            // Only this case shows a toast; the disabled case below finishes silently with
            // CODE_NOT_ENABLE.
            ToastUtils.showToast(text)
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra("reason", CODE_NOT_SUPPORT)
            )
            finish()
        } else if (nfcAdapter == null || !nfcAdapter!!.isEnabled) {
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra("reason", CODE_NOT_ENABLE)
            )
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_nfc_read
    }

    /**
     * The Nothing? return type allows only null, so this page reports no tracking name.
     */
    override fun getTrackPageName(): Nothing? {
        return null
    }

    override fun initView() {
        AppLifecycle.registerAppLifecycleCallback(lifecycleCallback)
        btn.setOnClickListener {
            // 关闭前台发布系统
            nfcAdapter?.disableForegroundDispatch(this)
            finish()
        }
    }

    fun nfcReady() {
        // 让这个Activity 单独的处理NFC通知
        val intent = Intent(this, NfcReadWaterCardCodeActivity::class.java)
        // 只能在Activity位于前台时 才会发送Intent
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code and flags stay the same, so every call reuses the same PendingIntent; it is
        // mutable, as the NFC stack adds the tag to it.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        // 创建从 ActionFilter 过滤的NFC Intent ，在这里我们得到了 从系统NFC事件得到 的filter;
        val filters = arrayOf(IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED))
        //启用前台的Activity 调度系统
        nfcAdapter?.enableForegroundDispatch(this, pendingIntent, filters, null)
    }

    override fun onResume() {
        super.onResume()
        // Foreground dispatch only works while resumed, and onPause turns it off, so it is enabled
        // again on every resume.
        nfcReady()
    }

    override fun onPause() {
        super.onPause()
        // 关闭前台发布系统
        nfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLifecycle.unregisterAppLifecycleCallback(lifecycleCallback)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        dispatchNFCIntent(intent)
    }

    /**
     * 处理读到的NFC数据
     */
    private fun dispatchNFCIntent(intent: Intent?) {
        // A new intent is handled only if NFC is still on and it is a tag discovery; any other
        // intent ends the activity with CODE_NOT_READ.
        if (nfcAdapter?.isEnabled == true && intent != null && NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            handleNdefRecords(intent)
            return
        }
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("reason", CODE_NOT_READ)
        )
        finish()
    }

    /**
     * 处理读到的 NFC 标签 ID
     */
    fun handleNdefRecords(intent: Intent) {
        try {
            val tag: Tag? =
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            if (tag == null) {
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("reason", CODE_NOT_READ)
                )
                finish()
                return
            }
            // Each byte becomes two uppercase hex digits, with negative bytes taken as unsigned;
            // for example bytes 0x04, 0xA1, 0x0F give "04A10F".
            val id: String = tag.id.joinToString("") { String.format("%02X", it) }
            Logger.d(TAG, "id: $id")
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra("id", id)
            )
            finish()
        } catch (e: Exception) {
            Logger.e(TAG, "dispatchNFCIntent: ${e.message}")
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra("reason", CODE_NOT_READ)
            )
            finish()
        }
    }
}
