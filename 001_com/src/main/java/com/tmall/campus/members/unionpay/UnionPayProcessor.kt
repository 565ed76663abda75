/*
 * Runs the member UnionPay contract-signing flow. startUnionPaySign asks the backend for a sign
 * order on an IO thread, then opens UnionPayAuthActivity on the main thread with the returned
 * accept and contract numbers. getSignStatus queries the backend by contract number, and
 * processUnionPaySignResult turns a result into either a failure toast or a success dialog plus a
 * SignStatusChangeEvent broadcast. A single shared callback slot, filled by setOnceCallback and
 * fired by callbackOnce, passes one result to a waiting caller. showUnionPayGuideDialog offers to
 * install UnionPay and uses remote config to choose between the app market and a web page.
 */
package com.tmall.campus.members.unionpay

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.members.MemberApiService
import com.tmall.campus.members.R
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UnionPayProcessor {

    const val KEY_CHANNEL_UNION_PAY = "UNION_PAY"

    const val UNION_PAY_DOWNLOAD_URL =
        "https://youhui.95516.com/hybrid_v4/html/help/download.html?hideTitleBar=true"

    @JvmField
    var signResultCallback: ((SignResultInfo?) -> Unit)? = null

    /**
     * 拉起银联签约
     */
    suspend fun startUnionPaySign(context: Context): SignResultInfo? {
        // Any exception from the network call or the activity launch is printed and turns the
        // result into null.
        return try {
            val signInfo = withContext(Dispatchers.IO) {
                val service = APICenter.get().create<MemberApiService>(MemberApiService::class.java)
                val submitSignCall = service.submitSign(signChannel = KEY_CHANNEL_UNION_PAY)
                submitSignCall?.execute()?.body()
            }

            val outAcceptNo = signInfo?.outAcceptNo
            val contractNo = signInfo?.contractNo
            // Both outAcceptNo and contractNo must be non-empty before the auth screen opens;
            // otherwise null is returned and nothing is launched.
            if (signInfo == null || outAcceptNo.isNullOrEmpty() || contractNo.isNullOrEmpty()) {
                return null
            }

            // Starting an activity is UI work, so it runs on Dispatchers.Main. The value of this
            // block becomes the function's result.
            withContext(Dispatchers.Main) {
                UnionPayAuthActivity.start(context, outAcceptNo, signInfo.contractNo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun getSignStatus(contractNo: String): SignResultInfo? {
        return withContext(Dispatchers.IO) {
            try {
                val service = APICenter.get().create<MemberApiService>(MemberApiService::class.java)

                // execute() blocks, which is why it runs inside Dispatchers.IO. A null call or a
                // null body yields null.
                val response = service.getSignStatus(contractNo = contractNo)?.execute()
                response?.body()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * 处理银联签约结果、弹出提示
     */
    fun processUnionPaySignResult(fragmentManager: FragmentManager, signResultInfo: SignResultInfo?) {
        // Only the exact status "SIGNED" counts as success. A null result or any other status,
        // such as an empty string, shows the failure toast.
        if (signResultInfo == null || signResultInfo.signStatus != "SIGNED") {
            ToastUtils.showToast(Resource.getString(R.string.union_pay_sign_failed))
        } else {
            SignSuccessDialog
                .create(signResultInfo.benefitItems)
                .show(fragmentManager, "SignSuccessDialog")

            // 发通知出去
            LiveEventBus.send(SignStatusChangeEvent())
        }
    }

    /**
     * 执行一次回调后清空回调
     * */
    fun callbackOnce(signResultInfo: SignResultInfo?) {
        signResultCallback?.invoke(signResultInfo)
        // Clearing after the call means a second callbackOnce without a new setOnceCallback does
        // nothing.
        signResultCallback = null
    }

    fun setOnceCallback(callback: ((SignResultInfo?) -> Unit)?) {
        signResultCallback = callback
    }

    /**
     * 弹出安装银联提示弹窗，确认后跳转下载安装银联
     */
    fun showUnionPayGuideDialog(context: Context?, fragmentManager: FragmentManager?) {
        // The dialog cannot be shown without a fragment manager, so the method returns without any
        // feedback.
        if (fragmentManager == null) {
            return
        }

        ConfirmDialog.create(
            title = Resource.getString(R.string.unionpay_install_guide_title),
            content = Resource.getString(R.string.unionpay_install_guide_content),
            positiveBtnText = Resource.getString(R.string.unionpay_guide_install_btn),
            negativeBtnText = Resource.getString(R.string.btn_cancel)
        )
            .setOnDismissListener { confirmed ->
                if (confirmed) {
                    // 去应用市场或下载页下载安装银联
                    val unionPayDownloadDirect = ConfigUtils.readBoolConfig("union_pay_download_direct", false)
                    // The "union_pay_download_direct" flag defaults to false, so the web download
                    // page is used unless config enables the app market route.
                    if (unionPayDownloadDirect) {
                        DeviceUtils.goToAppMarket(
                            appPackageName = Resource.getString(com.tmall.campus.ui.R.string.union_pay_package_name)
                        )
                    } else {
                        // The configured URL falls back to UNION_PAY_DOWNLOAD_URL. With a null
                        // context, nothing opens.
                        val unionPayDownUrl = ConfigUtils.readStringConfig(
                            "union_pay_download_url",
                            UNION_PAY_DOWNLOAD_URL
                        )
                        context?.openWebViewUrl(unionPayDownUrl)
                    }
                }
            }
            .show(fragmentManager, "UnionPayInstallGuide")
    }
}
