/*
 * Watches a member code for payment outcomes by polling a server endpoint on a timer and by
 * handling pushed "pay" messages, then drives the follow-up UI. startPoll has to run first: its
 * coroutine reads the poll intervals from configuration and subscribes to push messages. It then
 * repeats continuePoll and oncePoll until the server returns a command other than CONTINUE, the
 * code changes, or pausePoll sets isPause. Both the poll path and the push path end in
 * processOrderById, which uses three synchronized sets so that each order id is handled by one
 * caller at a time and paid orders are skipped. Depending on the command, it refreshes the code,
 * opens the order details or asks for the payment password in a dialog.
 */
package com.tmall.campus.members.orderstatus

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.logger.Logger
import com.tmall.campus.members.LoadingEndEvent
import com.tmall.campus.members.LoadingStartEvent
import com.tmall.campus.members.MemberApiService
import com.tmall.campus.members.R
import com.tmall.campus.members.code.MemberCodeProvider
import com.tmall.campus.push.protocol.MessageDispatcher
import com.tmall.campus.push.protocol.MessageSubscriber
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.safeResume
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal object OrderProcessor : MessageSubscriber, IConfigListener {
    private const val TAG = "OrderProcessor"

    /**
     * Configuration keys for the two poll intervals. They are read once in prepareEnv and then
     * updated through onConfigChanged.
     */
    private const val CONFIG_CODE_NORMAL_POLL_TIME = "code_normal_poll_time"
    private const val CONFIG_CODE_EXPIRE_POLL_TIME = "code_expire_poll_time"

    private const val MESSAGE_TYPE_PAY = "pay"  // 支付Push的消息类型

    private const val COMMAND_CONTINUE = "CONTINUE" // 指令: 继续轮询
    private const val COMMAND_INVALID = "INVALID" // 指令: 订单失效
    private const val COMMAND_PAY_FAIL = "PAY_FAIL" // 指令: 支付失败
    private const val COMMAND_PAY_CONFIRM = "PAY_CONFIRM" // 指令: 需要密码校验
    private const val COMMAND_PAY_DONE = "PAY_DONE" // 指令: 支付成功

    private const val CODE_SUCCESS = "SUCCESS"  // 密码校验成功
    private const val CODE_WRONG_PASS = "WRONG_PASS"  // 密码错误
    private const val CODE_INVALID = "INVALID"  // 订单失效
    private const val PASSWORD_LOCK = "PASSWORD_LOCK" // 密码锁定

    /**
     * Fallback interval in milliseconds. It is used when a key is absent and also when a pushed
     * config value is null or not a number.
     */
    private const val DEFAULT_CODE_POLL_TIME = 10000L

    // 出码轮询的时间，单位ms
    private var pollTime by Delegates.notNull<Long>()

    // Code过期后的轮询时间，单位ms
    private var expirePollTime by Delegates.notNull<Long>()

    /**
     * Makes the setup in prepareEnv run once per process, even if several startPoll coroutines
     * reach it at the same time.
     */
    private val isEnvPrepared = AtomicBoolean(false)

    /**
     * Holds only the job from the most recent startPoll, so pausePoll cancels that chain and no
     * earlier one.
     */
    private var pollJob: Job? = null

    private val codePollingSet: MutableSet<String> = Collections.synchronizedSet(HashSet())  // 正在轮询的Key列表
    private val orderProcessingSet: MutableSet<String> = Collections.synchronizedSet(HashSet())  // 正在处理的订单列表
    /**
     * Order ids that reached PAY_DONE with order info. Entries are never removed here, so a later
     * push or poll for the same id is ignored for the life of the process.
     */
    private val orderPayCompleteSet: MutableSet<String> = Collections.synchronizedSet(HashSet())

    // 当前是否需要暂停轮询
    @Volatile
    private var isPause: Boolean = true

    /**
     * pollTime and expirePollTime are notNull delegates, and reading them before this assignment
     * throws IllegalStateException. continuePoll therefore must not run before this. Push messages
     * are not received until the first successful startPoll, because the subscription happens
     * here.
     */
    private fun prepareEnv() {
        if (isEnvPrepared.compareAndSet(false, true)) {
            pollTime = ConfigUtils.readLongConfig(CONFIG_CODE_NORMAL_POLL_TIME, DEFAULT_CODE_POLL_TIME)
            expirePollTime = ConfigUtils.readLongConfig(CONFIG_CODE_EXPIRE_POLL_TIME, DEFAULT_CODE_POLL_TIME)
            // 监听切换时间
            Configuration.observe(CONFIG_CODE_NORMAL_POLL_TIME, this)
            Configuration.observe(CONFIG_CODE_EXPIRE_POLL_TIME, this)
            // 订阅消息
            MessageDispatcher.subscribe(MESSAGE_TYPE_PAY, this)
        }
    }

    /**
     * Returns early when there is no current code or when that code is already being polled.
     * Otherwise it marks the code and clears isPause before launching, so oncePoll does not stop
     * on its first check.
     */
    fun startPoll(scope: CoroutineScope) {
        val code = MemberCodeProvider.getCurrent()
        if (code == null || code.isEmpty()) {
            Logger.d(TAG, "startPoll: code is null or empty")
            return
        } else {
            if (isCodePolling(code)) {
                Logger.d(TAG, "startPoll: $code is polling")
                return
            }
            isPause = false
            markCodePolling(code)
            pollJob = scope.launch {
                prepareEnv()
                continuePoll(code)
            }
            Logger.d(TAG, "$code start poll")
        }
    }

    /**
     * Clearing codePollingSet lets a later startPoll with the same code pass the isCodePolling
     * check and start a new chain.
     */
    fun pausePoll() {
        if (!isPause) {
            isPause = true
            pollJob?.cancel()
            codePollingSet.clear()
            Logger.d(TAG, "pause poll")
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 轮询与订单处理
    ///////////////////////////////////////////////////////////////////////////
    private suspend fun continuePoll(memberCode: String) {
        // The wait uses the current pollTime, so a config change takes effect from the next round.
        // For example, a value of "5000" gives 5-second rounds.
        delay(pollTime)
        // The network call in oncePoll runs synchronously through execute(), so it is moved off
        // the caller's dispatcher.
        withContext(Dispatchers.IO) {
            oncePoll(memberCode)
        }
    }

    /**
     * Refreshes only when the code being handled is still the current one. A result for a code
     * that has already been replaced, such as one named by a push message, is only logged.
     */
    private fun refreshIfNeed(memberCode: String) {
        val current = MemberCodeProvider.getCurrent()
        if (memberCode != current) {
            Logger.w(TAG, "code has been refreshed: $memberCode -> $current, skip")
            return
        }
        forceRefresh()
    }

    /**
     * Launched separately so that callers on IO threads or in dialog listeners do not wait for the
     * refresh. The two events are sent before and after the refresh so the UI can show loading
     * around it.
     */
    private fun forceRefresh() = launch(AppInfo.getAppContext(), Dispatchers.Main) {
        Logger.d(TAG, "force refresh member code")
        LiveEventBus.send(LoadingStartEvent())
        MemberCodeProvider.refresh(false)
        LiveEventBus.send(LoadingEndEvent())
    }

    /**
     * Waits expirePollTime and then polls once with onlyProcessResult, which always goes to
     * processOrderById. That single check is the last poll for a code that has already been
     * replaced.
     */
    private suspend fun checkOldCodeStatus(memberCode: String) {
        delay(expirePollTime)
        oncePoll(memberCode, true)
    }

    /**
     * 发起一次轮询
     * @param memberCode 准备用来轮询的Code
     * @param onlyProcessResult 为true表示强制走处理流程
     */
    private suspend fun oncePoll(memberCode: String, onlyProcessResult: Boolean = false) {
        // Checked on every round, so setting isPause stops the chain at the next poll even if the
        // coroutine was not cancelled.
        if (isPause) {
            Logger.w(TAG, "pollingOnce isPause: true, stop polling")
            return
        }
        if (!UserCenter.isLogin()) {
            Logger.w(TAG, "pollingOnce: not login, skip")
            return
        }
        val pollResult = pollMemberCode(memberCode)

        // A failed request gives a null pollResult and a null command, which the branch below
        // treats like CONTINUE.
        val command = pollResult?.command
        if (onlyProcessResult) {
            Logger.w(TAG, "check once result: $pollResult")
        } else {
            Logger.d(TAG, "poll result: $pollResult")
        }
        // The && binds tighter than ||. Processing happens when onlyProcessResult is set, or when
        // the command is non-null and not CONTINUE. For example, a result of "PAY_DONE" is
        // processed, while a null result continues polling.
        if (onlyProcessResult || command != null && command != COMMAND_CONTINUE) {
            processOrderById(
                command,
                memberCode,
                pollResult?.paymentOrderId
            )
        } else {
            val current = MemberCodeProvider.getCurrent()
            if (current != memberCode) {
                Logger.w(TAG, "code is changed: $memberCode -> $current")
                checkOldCodeStatus(memberCode)
            } else {
                continuePoll(memberCode)
            }
        }
    }

    private suspend fun processOrderById(command: String?, memberCode: String, orderId: String?) {
        // A blank order id ends this path without calling continuePoll, so no further poll is
        // scheduled here.
        if(orderId.isNullOrBlank()) {
            return
        }
        var isMarked = false
        try {
            // 标注为处理中
            isMarked = markOrderProcessing(orderId)
            // add returns false when the id is already present. This way a poll and a push for the
            // same order, arriving together, are handled once.
            if (!isMarked) {
                Logger.d(TAG, "processOrderById: $orderId is processing")
                return
            }
            if (isOrderDone(orderId)) {
                Logger.d(TAG, "processOrderById: $orderId is pay done")
                return
            }

            // The processing mark stays in place while this branch suspends, including while the
            // password dialog is open. Duplicate messages for the order are ignored during that
            // time.
            when (command) {
                COMMAND_INVALID, COMMAND_PAY_FAIL -> {
                    // 支付失败
                    refreshIfNeed(memberCode)
                }
                COMMAND_PAY_DONE -> {
                    // 支付成功
                    val orderInfo = getOrderInfo(orderId)
                    // The order info could not be fetched, so the mark is released at once and
                    // isMarked is cleared so that finally does not remove it a second time.
                    // Polling then resumes for this code.
                    if (orderInfo == null) {
                        markOrderProcessingDone(orderId)
                        isMarked = false
                        continuePoll(memberCode)
                    } else {
                        // Marked as paid before the UI work, so any later message for this order
                        // stops at the isOrderDone check.
                        markOrderPayDone(orderId)
                        // Opening an activity and refreshing run on the main thread. The detail
                        // screen is skipped when no usable activity is on top, but the refresh
                        // still happens.
                        withContext(Dispatchers.Main) {
                            getTopValidActivity()?.let { activity ->
                                OrderDetailActivity.start(activity, orderInfo)
                            }
                            refreshIfNeed(memberCode)
                        }
                    }
                }
                COMMAND_PAY_CONFIRM -> {
                    // 密码校验流程
                    val orderInfo = getOrderInfo(orderId)
                    if (orderInfo == null) {
                        markOrderProcessingDone(orderId)
                        isMarked = false
                        continuePoll(memberCode)
                    } else {
                        onPayConfirm(memberCode, orderInfo)
                    }
                }
                else -> {
                    Logger.w(TAG, "unknown command: $command")
                }
            }

        } catch (e: Exception) {
            Logger.e(TAG, e.message.toString())
        } finally {
            // Runs even on early-return paths inside try, so an order marked by this call is never
            // left marked as processing; a later push or poll for the same id can then be handled
            // again unless it was marked pay done.
            if (isMarked) {
                markOrderProcessingDone(orderId)
            }
        }
    }

    /**
     * Suspends the caller until the dialog reaches a result and returns true only for
     * CODE_SUCCESS. Invalid data, a missing activity, closing the dialog, an invalid order, a lock
     * or an unknown state all yield false.
     */
    private suspend fun onPayConfirm(
        memberCode: String,
        orderInfo: OrderInfo,
    ) = suspendCancellableCoroutine<Boolean> { cont ->
        val payFeeStr = orderInfo.payFeeStr
        val paymentOrderId = orderInfo.paymentOrderId
        // Both values are needed: payFeeStr becomes the dialog title and paymentOrderId is sent
        // with the password.
        if (payFeeStr.isNullOrEmpty() || paymentOrderId == null) {
            Logger.d(TAG, "onPayConfirm: data invalid: $orderInfo")
            cont.safeResume(false)
            return@suspendCancellableCoroutine
        }

        getTopValidActivity()?.let { activity ->
            val passwordDialog = PasswordDialog()
            passwordDialog.setTitle(payFeeStr, orderInfo.payConfirmReason)
            passwordDialog.setOnCloseListener(object: PasswordDialog.OnCloseListener {
                override fun onClose() {
                    refreshIfNeed(memberCode)
                    cont.safeResume(false)
                }
            })
            passwordDialog.setOnCompleteListener(object : PasswordDialog.OnCompleteListener {
                override fun onComplete(pwd: String) {
                    launch(activity, Dispatchers.Main) {
                        val recheckStateInfo = continuePay(pwd, paymentOrderId)
                        // A null response from continuePay has a null state and falls into the
                        // else branch.
                        when (recheckStateInfo?.state) {
                            CODE_INVALID -> {
                                passwordDialog.dismiss()
                                showOrderInvalidDialog(memberCode)
                                cont.safeResume(false)
                            }
                            PASSWORD_LOCK -> {
                                passwordDialog.dismiss()
                                showPwdLockDialog(memberCode)
                                cont.safeResume(false)
                            }
                            // The continuation is not resumed here, so the dialog stays open for
                            // another try. The subtitle shows the remaining retry count taken from
                            // the response.
                            CODE_WRONG_PASS -> {
                                passwordDialog.clearPwd()
                                val tooltip = Resource.getString(
                                    R.string.password_error_tooltip,
                                    recheckStateInfo.retry.toString()
                                )
                                passwordDialog.dialog?.apply {
                                    if (isShowing) {
                                        passwordDialog.updateSubtitle(tooltip, "#FF2842")
                                    }
                                }
                            }
                            CODE_SUCCESS -> {
                                passwordDialog.dismiss()
                                // Releases the mark on the payment id before polling resumes.
                                // safeResume(true) runs only after continuePoll returns, which is
                                // after the poll rounds it starts have ended.
                                markOrderProcessingDone(paymentOrderId)
                                continuePoll(memberCode)
                                cont.safeResume(true)
                            }
                            else -> {
                                Logger.w(TAG, "unknown status: ${recheckStateInfo?.state}")
                                cont.safeResume(false)
                            }
                        }
                    }
                }
            })
            passwordDialog.show(activity.supportFragmentManager, TAG)
        } ?: kotlin.run {
            Logger.w(TAG, "no valid activity, cannot not show password dialog")
            cont.safeResume(false)
        }
    }

    /**
     * The activity must be AppCompatActivity because the dialogs need supportFragmentManager.
     * Finishing or destroyed activities are rejected so the fragment transaction is not made on
     * them.
     */
    private fun getTopValidActivity(): AppCompatActivity? {
        val topActivity = ActivityStack.getTop()
        return if (topActivity == null
            || topActivity.isFinishing
            || topActivity.isDestroyed
            || topActivity !is AppCompatActivity
        ) null else topActivity
    }

    // 订单失效
    private fun showOrderInvalidDialog(memberCode: String) {
        // Shows nothing when no usable activity exists. In that case the dismiss listener never
        // runs and no refresh happens from here.
        getTopValidActivity()?.let { activity ->
            val buttonLeftStr = activity.getString(R.string.btn_ok)
            val confirmStr = Resource.getString(R.string.order_invalid_tooltip)
            val dialog = ConfirmDialog.create(null, confirmStr, buttonLeftStr, null)
            dialog.setOnDismissListener {
                refreshIfNeed(memberCode)
            }
            dialog.show(activity.supportFragmentManager, TAG)
        }
    }

    // 密码锁定
    private fun showPwdLockDialog(memberCode: String) {
        getTopValidActivity()?.let { activity ->
            val buttonLeftStr = activity.getString(R.string.btn_ok)
            val confirmStr = activity.getString(R.string.order_pwd_lock_tooltip)
            val buttonRightStr = activity.getString(R.string.btn_forgot_password)
            val dialog = ConfirmDialog.create(null, confirmStr, buttonLeftStr, buttonRightStr)
            dialog.setOnDismissListener {
                refreshIfNeed(memberCode)
                // The listener receives a flag, and the pay-password settings page opens only when
                // that flag is false. The code is refreshed either way.
                if (!it) {
                    openPwdSettings(activity)
                }
            }
            dialog.show(activity.supportFragmentManager, TAG)
        }
    }

    private fun openPwdSettings(context: Context) {
        // The URL comes from configuration under "pay_password_settings_url", with an empty
        // default.
        val uri: String = ConfigUtils.readStringConfig("pay_password_settings_url", "")
        openWebViewUrl(context, uri)
    }

    private suspend fun continuePay(password: String, orderId: String) = withContext(Dispatchers.IO) {
        return@withContext try {
            // Sends the entered password with the payment order id. Any exception is turned into
            // null.
            APICenter.get().create(MemberApiService::class.java).recheckOrder(orderId, password)?.execute()?.body()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Network
    ///////////////////////////////////////////////////////////////////////////

    private fun pollMemberCode(code: String) =
        try {
            // The call is synchronous, and a failure or an empty body returns null. oncePoll
            // treats that null as "keep polling".
            APICenter.get().create(MemberApiService::class.java).pollMemberCode(code)?.execute()?.body()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    private fun getOrderInfo(orderId: String) =
        try {
            // Returns null on failure, which processOrderById answers by releasing the order and
            // resuming the poll.
            APICenter.get().create(MemberApiService::class.java).getOrderInfo(orderId)?.execute()?.body()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    /**
     * Called with the raw message text. Parsing and the network calls that may follow are moved to
     * an IO coroutine.
     */
    override fun onMessageReceived(data: String?) {
        if (data == null) {
            return
        }
        Logger.d(TAG, "onMessageReceived: $data")
        if (AppInfo.isDebug()) {
            ToastUtils.showToast("收到Push支付消息：$data")
        }
        launch(AppInfo.getAppContext(), Dispatchers.IO) {
            processMessage(data)
        }
    }

    /**
     * The push path does not check isPause or the login state. It needs only a memberCode in the
     * JSON, and it can start continuePoll for that code when the order info cannot be fetched.
     */
    private suspend fun processMessage(data: String) {
        try {
            val pushMessage = JSON.parseObject(data, PushOrderInfo::class.java)
            val msgMemberCode = pushMessage?.memberCode
            if (msgMemberCode != null) {
                val command = pushMessage.command
                val orderId = pushMessage.orderId
                processOrderById(command, msgMemberCode, orderId)
            } else {
                Logger.d(TAG, "processMessage: memberCode is null")
            }
        } catch (e: Exception) {
            // Malformed JSON is only printed and is not rethrown.
            e.printStackTrace()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 状态记录相关
    ///////////////////////////////////////////////////////////////////////////
    @Synchronized private fun isOrderDone(code: String) = orderPayCompleteSet.contains(code)
    @Synchronized private fun markOrderPayDone(code: String) = orderPayCompleteSet.add(code)
    @Synchronized private fun markOrderProcessing(code: String) = orderProcessingSet.add(code)
    @Synchronized private fun markOrderProcessingDone(code: String) { orderProcessingSet.remove(code) }
    @Synchronized private fun isCodePolling(code: String) = codePollingSet.contains(code)
    @Synchronized private fun markCodePolling(code: String) = codePollingSet.add(code)

    /**
     * Keys other than the two interval keys are ignored. A null or non-numeric value such as "abc"
     * resets the interval to 10000 ms.
     */
    override fun onConfigChanged(config: String, value: String?) {
        if (config == CONFIG_CODE_NORMAL_POLL_TIME) {
            pollTime = value?.toLongOrNull() ?: DEFAULT_CODE_POLL_TIME
        } else if (config == CONFIG_CODE_EXPIRE_POLL_TIME) {
            expirePollTime = value?.toLongOrNull() ?: DEFAULT_CODE_POLL_TIME
        }
    }
}
