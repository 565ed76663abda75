/*
 * Runs a UnionPay payment for a transaction number and hands the resulting sign status back to a
 * suspended caller. start puts tn and the contract number into the intent and launches this
 * activity. It then registers a one-shot UnionPayProcessor callback that resumes the coroutine.
 * onCreate checks the extras and opens the payment screen. When that screen returns,
 * onActivityResult turns "pay_result" into a status, reports it through the callback, and
 * finishes.
 */
package com.tmall.campus.members.unionpay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.didi.drouter.annotation.Router
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.launch
import com.unionpay.UPPayAssistEx
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Router(path = "/unionpay/auth")
class UnionPayAuthActivity : BaseActivity() {

    companion object {

        const val KEY_TN = "tn"

        const val KEY_CONTACT_NO = "contractNo"

        suspend fun start(context: Context, tn: String, contractNo: String): SignResultInfo? {
            return suspendCoroutine {
                val intent = Intent(context, UnionPayAuthActivity::class.java).apply {
                    putExtra(KEY_TN, tn)
                    putExtra(KEY_CONTACT_NO, contractNo)
                }
                context.startActivity(intent)
                // Resumes the suspended start call with whatever onResult passes, including null
                // for missing extras or a failed payment.
                UnionPayProcessor.setOnceCallback { status ->
                    it.resume(status)
                }
            }
        }
    }

    private lateinit var contractNo: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tn = intent.getStringExtra(KEY_TN)
        val contractNo = intent.getStringExtra(KEY_CONTACT_NO)

        if (tn.isNullOrEmpty() || contractNo.isNullOrEmpty()) {
            onResult(null)
            return
        }
        // Stored because getSignStatus needs it later, after the payment screen returns.
        this.contractNo = contractNo
        startPay(this, tn)
    }

    override fun getTrackPageName(): String? = null

    override fun getLayoutId(): Int = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // getSignStatus may suspend on the status query, so it runs in a coroutine. The result is
        // reported before finish.
        launch(Dispatchers.Main) {
            val status = getSignStatus(data)
            onResult(status)
            finish()
        }
    }

    private fun onResult(status: SignResultInfo?) {
        UnionPayProcessor.callbackOnce(status)
    }

    private suspend fun getSignStatus(data: Intent?): SignResultInfo? {
        if (data == null) {
            return null
        }
        val bundle = data.extras ?: return null
        val payResult = bundle.getString("pay_result") ?: return null
        try {
            // Only "success", in any letter case, triggers a sign-status query for contractNo.
            // "fail", "cancel", any other value, or an exception from the query all give null.
            return when {
                payResult.equals("success", true) -> {
                    // 获取签约状态
                    UnionPayProcessor.getSignStatus(contractNo)
                }
                payResult.equals("fail", true) -> {
                    null
                }
                payResult.equals("cancel", true) -> {
                    null
                }
                else -> null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun startPay(context: Context, tn: String) {
        val mode = if (AppInfo.isDebug()) "00" else "00"
        UPPayAssistEx.startPay(context, null, null, tn, mode)
    }
}
