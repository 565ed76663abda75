/*
 * Receives NDEF-discovered NFC intents, reads the first record of the first message as a URI
 * string, and routes it one of three ways. Card payloads go to the view model for server parsing,
 * a legacy scheme parameter is decoded and opened, and anything else is opened as is. Foreground
 * dispatch runs between onResume and onPause, so tags scanned while this activity is visible
 * arrive through onNewIntent. On a cold launch the target is stored in NfcDispatcher and the
 * splash screen opens instead; every routed path then finishes the activity.
 */
package com.tmall.campus.nfc

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle

import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider

import com.tmall.campus.logger.Logger
import com.tmall.campus.route.Router
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.extensions.launch

import java.net.URLDecoder

import kotlinx.coroutines.Dispatchers

/**
 * support url format:
 * (protocol)://(page)?id=(id)
 * (protocol)://(page)?bizId=(bizId)&uuid=(uuid)&bizType=(bizType)
 */
class NfcDispatchActivity : BaseActivity() {

    /**
     * Lazy, so the provider is created only once the activity exists; the same instance serves
     * parseCard and the observer in startWork.
     */
    private val nfcDispatchViewModel by lazy { ViewModelProvider(this)[NfcDispatchViewModel::class.java] }

    /**
     * Null when the device has no NFC adapter, which dispatchNFCIntent treats as a reason to
     * finish.
     */
    private var nfcAdapter: NfcAdapter? = null
    /**
     * Set in onCreate, which runs before onResume first uses it.
     */
    private lateinit var pendingIntent: PendingIntent
    override fun getTrackPageName(): String = "page_nfc_dispatch"

    override fun getLayoutId(): Int = 0

    companion object {
        const val TAG = "NFCDispatch"
        const val QUERY_SCHEME = "scheme"
        const val QUERY_ID = "id"
        const val QUERY_BIZ_ID = "bizId"
        const val QUERY_UUID = "uuid"
        const val QUERY_BIZ_TYPE = "bizType"
        const val QUERY_MAC = "mac"
        const val BIZ_TYPE_DOOR_LOCK = "doorLock"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTranslucentStatus(this)
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        val intent = Intent(this, javaClass)
        // SINGLE_TOP makes a tag scanned while this activity is on top arrive through onNewIntent
        // instead of starting a new instance.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // From Android 12 a PendingIntent must declare its mutability; it is mutable so the system
        // can add the tag extras to the delivered intent.
        val mutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or mutable)
    }

    override fun onResume() {
        super.onResume()
        nfcAdapter?.apply {
            // Null filters and tech lists route every tag to this activity while it is in the
            // foreground.
            enableForegroundDispatch(this@NfcDispatchActivity, pendingIntent, null, null)
        }
        dispatchNFCIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        dispatchNFCIntent(intent)
    }

    override fun startWork() {
        // Runs for each parseCard result, and the activity finishes at the end whatever the
        // outcome.
        nfcDispatchViewModel.nfcCardInfo.observe(this) {
            val target = it?.data?.jumpUrl
            try {
                if (it != null && it.isSuccessful && !target.isNullOrBlank()) {
                    val uri = Uri.parse(target).buildUpon().appendQueryParameter("nfc", "1").build()
                    NfcDispatcher.apply {
                        // On a cold launch, a result marked direct opens at once; otherwise the
                        // uri is stored and the splash screen is shown so that the pending uri can
                        // be handled later.
                        if (isCoolLaunch()) {
                            if (it.data?.direct == true) {
                                handle(this@NfcDispatchActivity, uri)
                            } else {
                                setPendingUri(uri.toString())
                                Router.navigation(this@NfcDispatchActivity, "/main/splash")
                            }
                        } else {
                            handle(this@NfcDispatchActivity, uri)
                        }
                    }
                } else {
                    // A failed or blank result on a cold launch still opens the main page; on a
                    // warm launch the activity simply finishes.
                    if (NfcDispatcher.isCoolLaunch()) {
                        Router.navigation(this@NfcDispatchActivity, "/main/page")
                    }
                }
            } catch (e: Exception) {
                Logger.e(TAG, "parse jumpUrl $target fail: ${e.message}")
            }
            finish()
        }
    }

    private fun dispatchNFCIntent(intent: Intent?) {
        // No adapter, a disabled adapter, or any action other than NDEF_DISCOVERED ends the
        // activity without routing.
        if (nfcAdapter == null || nfcAdapter?.isEnabled == false || intent?.action != NfcAdapter.ACTION_NDEF_DISCOVERED) {
            finish()
            return
        }
        // Runs the suspend handler on the main dispatcher, because parseCard suspends on the
        // repository call.
        launch(Dispatchers.Main) {
            handleNdefRecords()
        }
    }

    private suspend fun handleNdefRecords() {
        try {
            val parcelables = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            // Without NDEF messages the handler returns without routing anything.
            if (parcelables.isNullOrEmpty()) return
            val inNdefMessage = parcelables[0] as NdefMessage
            val inNdefRecords = inNdefMessage.records
            // Only the first record of the first message is used; an empty record array throws and
            // is caught below, which finishes the activity.
            val ndefRecord0 = inNdefRecords[0]

            val payload = String(ndefRecord0.payload)
            val payloadUri = Uri.parse(payload)
            Logger.d(TAG, "payload: $payload")

            val scheme = payloadUri.getQueryParameter(QUERY_SCHEME)
            val id = payloadUri.getQueryParameter(QUERY_ID)
            val bizId = payloadUri.getQueryParameter(QUERY_BIZ_ID)
            val uuid = payloadUri.getQueryParameter(QUERY_UUID)
            val bizType = payloadUri.getQueryParameter(QUERY_BIZ_TYPE)
            val macAddress = payloadUri.getQueryParameter(QUERY_MAC)

            Logger.viewClick(
                pageName = getTrackPageName(),
                viewName = BlockEnum.NFC_PAYLOAD.block,
                args = UTDataUtil.getArgsData(null, payload)
            )

            // Branch order matters: a payload with both id and scheme goes to parseCard, and a
            // door-lock bizType without a mac falls through to the later checks.
            when {
                //门锁类型，mac不为空
                (bizType == BIZ_TYPE_DOOR_LOCK && !macAddress.isNullOrBlank()) || !id.isNullOrBlank() -> {
                    // Sends the whole payload, not just the id; the activity is not finished here,
                    // because the observer in startWork does that once the result is posted.
                    nfcDispatchViewModel.parseCard(payload)
                }
                !scheme.isNullOrBlank() -> {
                    oldJumpToMember(scheme)
                }
                else -> {
                    realJump(payload)
                }
            }
        } catch (e: Exception) {
            Logger.d(TAG, "dispatchNFCIntent: ${e.message}")
            finish()
        }
    }

    /**
     * 老协议 jump
     */
    private fun oldJumpToMember(scheme: String) {
        val target = URLDecoder.decode(scheme, "UTF-8")
        Logger.d(TAG, "target: $target")
        val handleTarget = handleMemberCodeUri(target)
        // A blank target finishes without navigating.
        if (handleTarget.isNullOrBlank()) {
            finish()
        } else {
            realJump(handleTarget)
        }
    }

    /**
     * 冷启动时先经闪屏页再跳转，否则直接跳转
     */
    private fun realJump(handleTarget: String) {
        NfcDispatcher.apply {
            if (isCoolLaunch()) {
                setPendingUri(handleTarget)
                Router.navigation(this@NfcDispatchActivity, "/main/splash")
            } else {
                handle(this@NfcDispatchActivity, handleTarget.toUri())
            }
        }
        // Finishes in both branches once navigation has been started.
        finish()
    }

    /**
     * 老协议兼容--会员码跳转处理，添加nfc渠道参数
     */
    private fun handleMemberCodeUri(target: String?): String? {
        return if (target.isNullOrBlank()) {
            null
        } else {
            val uri = target.toUri()
            if (target.contains("/main/page") && uri.getQueryParameter("tab") == "membercode") {
                uri.buildUpon().appendQueryParameter("channel", "nfc").build().toString()
            } else {
                target
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with enableForegroundDispatch in onResume, since foreground dispatch must be
        // turned off before the activity leaves the foreground.
        nfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
