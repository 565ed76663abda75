/*
 * Customer-service chat screen built on the shared base chat activity; it adds a phone-number
 * dialog, sending an order picked from a list, and an order card prefilled from the launch intent,
 * all on top of the base chat list. Order, phone and send-order visibility feed
 * updateBottomSpacer, which sizes a spacer item appended after the chat adapter so messages are
 * not hidden behind those bars. New messages from the view model either scroll the list or show a
 * new-message hint. Keyboard callbacks adjust root padding. Clicking an order message opens a web
 * page built from that order's fields.
 */
package com.tmall.campus.messager.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.fastjson.JSON
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.ChatDetailsInterceptor
import com.tmall.campus.messager.R
import com.tmall.campus.messager.chat.BaseChatActivity
import com.tmall.campus.messager.chat.BottomSpacerAdapter
import com.tmall.campus.messager.chat.bean.ChatMessageInfo
import com.tmall.campus.messager.service.api.OrderResponses
import com.tmall.campus.messager.service.order.OrderListActivity
import com.tmall.campus.permission.PermissionScene
import com.tmall.campus.photoselector.PhotoSelector
import com.tmall.campus.route.bean.ExtUserInfo
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.extensions.scrollToBottom

/**
 * Null entries are skipped, so optional views can be passed directly.
 */
private fun visible(vararg views: View?) = views.forEach { it?.visible() }

private fun gone(vararg views: View?) = views.forEach { it?.gone() }

private fun setOnThrottleClickListener(view: View, onClick: () -> Unit) = view.setOnThrottleClickListener(onClick)

/**
 * Reached through the route path, so each start passes through ChatDetailsInterceptor first; start
 * in the companion builds that route.
 */
@Router(path = "/chat/customerServiceDetails", interceptor = [ChatDetailsInterceptor::class])
class CustomerServiceChatActivity : BaseChatActivity(), BaseQuickAdapter.OnItemChildClickListener<ChatMessageInfo>, BaseQuickAdapter.OnItemClickListener<ChatMessageInfo>, SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    // Lazy lookups resolve on first access, so they must not be read before the base class sets
    // the content view.
    val phoneNumberBtn: TextView by lazy { findViewById(R.id.tv_phone_number) }
    val tvSendOrder: TextView by lazy { findViewById(R.id.tv_send_order) }
    val clOrderMaySend: View by lazy { findViewById(R.id.cl_order_may_send) }
    val ivClose: View  by lazy { findViewById(R.id.iv_close) }
    val tvDeviceType: TextView by lazy { findViewById(R.id.tv_device_type) }
    val tvWorkMode: TextView by lazy { findViewById(R.id.tv_work_mode) }
    val tvPayAmount: TextView by lazy { findViewById(R.id.tv_pay_amount) }
    val btnSend: Button by lazy { findViewById(R.id.btn_send) }
    // Assigned in initOther; updateBottomSpacer must not run before that, or Kotlin throws
    // UninitializedPropertyAccessException.
    lateinit var bottomSpacerAdapter: BottomSpacerAdapter

    // Order passed in at launch; it decides whether the order card is shown and is what its send
    // button sends.
    var order: OrderResponses? = null

    var softKeyBoardHelper: SoftKeyBoardHelper? = null

    override fun initData() {
        super.initData()
        // `as?` leaves order null when the extra is missing or of another type.
        order = intent.getSerializableExtra(KEY_ORDER) as? OrderResponses
    }

    override fun initView() {
        super.initView()

        // The status bar is made translucent, so the root is padded by its height to keep content
        // below it.
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)

        root.setBackgroundResource(R.drawable.bg_custom_chat)
        val statusBarH = StatusBarUtil.getStatusBarH(this)
        root.setPadding(0, statusBarH, 0, 0)
        registerKeyBoardChangeListener()
    }

    override fun initOther() {
        // The send-order entry appears only for a non-blank bizId, which is then passed to the
        // order list.
        if (!otherUserInfo?.bizId.isNullOrBlank()) {
            visible(tvSendOrder)
        }

        setOnThrottleClickListener(tvSendOrder) {
            val intent = Intent(this, OrderListActivity::class.java).apply {
                putExtra("bizId", otherUserInfo?.bizId)
            }
            // The picked order returns through onActivityResult under REQUEST_CODE_ORDER_LIST.
            @Suppress("DEPRECATION")
            startActivityForResult(intent, REQUEST_CODE_ORDER_LIST)
        }

        chatAdapter.showSenderName = true
        chatAdapter.showNotRead = true

        chatAdapter.addOnItemChildClickListener(R.id.tv_question1, this)
        chatAdapter.addOnItemChildClickListener(R.id.tv_question2, this)

        chatAdapter.setOnItemClickListener(this)

        // Lets the adapter's own views send text through the same view model path as the input
        // box.
        chatAdapter.sendTextMsg = {
            chatViewModel.sendTextMessage(it, supportFragmentManager)
        }

        messageEditText.editText.hint = getString(R.string.service_message_input_hint)

        setOnThrottleClickListener(phoneNumberBtn) {
            // Receives whatever customer service data is loaded at tap time, which may still be
            // null.
            val dialog = ChoosePhoneNumberDialog.newInstance(chatViewModel.customerServiceInfo.value?.data)
            dialog.show(supportFragmentManager, null)
            Logger.viewClick(
                pageName = "page_customer_service_list",
                viewName = BlockEnum.CUSTOMER_SERVICE_PHONE.block,
            )
        }

        setOnThrottleClickListener(tvNewMessage) {
            gone(tvNewMessage)
            chatViewModel.scrollToNewestMessage()
        }

        chatRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = chatAdapter.recyclerView.layoutManager as LinearLayoutManager
                // chatAdapter.itemCount excludes the spacer, so with 20 messages the hint hides
                // once position 19 or later is visible.
                if (layoutManager.findLastVisibleItemPosition() >= chatAdapter.itemCount - 1) {
                    gone(tvNewMessage)
                }
            }
        })

        with(chatViewModel.customerServiceInfo) {
            observe(this@CustomerServiceChatActivity) {
                // Phone button shows only for a non-empty phone list; the spacer is recomputed
                // because that visibility changed.
                if (!it?.data?.customerPhoneList.isNullOrEmpty()) {
                    visible(phoneNumberBtn)
                } else {
                    gone(phoneNumberBtn)
                }
                updateBottomSpacer()
            }
        }

        chatViewModel.newData.observe(this) {
            // Captured before addAll so it indexes the old last message: with 10 items it is 9,
            // and last visible ≥ 9 means the user was at the bottom.
            val beforeLastPosition = chatAdapter.itemCount - 1
            chatAdapter.addAll(it!!)

            // A locally sent message of the user's own always scrolls to the newest, whatever the
            // scroll position.
            if (it.firstOrNull { item -> item.isSelf && item.origin.isLocal } != null) {
                chatViewModel.scrollToNewestMessage()
            } else {
                val layoutManager = chatAdapter.recyclerView.layoutManager as LinearLayoutManager
                if (layoutManager.findLastVisibleItemPosition() >= beforeLastPosition) {
                    chatViewModel.scrollToNewestMessage()
                } else {
                    // The user had scrolled up, so the list stays put and only the hint appears.
                    visible(tvNewMessage)
                }
            }
        }

        // 初始化底部占位Adapter
        bottomSpacerAdapter = BottomSpacerAdapter()
        // Added after the chat adapter, so the spacer's blank item sits below the last message.
        adapterHelper.addAfterAdapter(bottomSpacerAdapter)

        // The card needs both bizOrderIdStr and isvOrderId; if either is null it stays hidden.
        if (order?.bizOrderIdStr != null) {
            if (order?.isvOrderId != null) {
                visible(clOrderMaySend)
                // Missing device type or resource number becomes an empty string, leaving just a
                // separating space.
                tvDeviceType.text = "${order?.washDeviceTypeDesc ?: ""} ${order?.isvResNo ?: ""}"
                tvWorkMode.text = order?.workModeName
                tvPayAmount.text = "${Resource.getString(com.tmall.campus.ui.R.string.yuan_unit)}${order?.actualPaymentAmountYuan}"
                // Closing hides the card without sending anything.
                ivClose.setOnClickListener {
                    gone(clOrderMaySend)
                    updateBottomSpacer()
                }
                setOnThrottleClickListener(btnSend) {
                    // If order is null the lambda returns early and the card stays visible.
                    chatViewModel.sendOrderMessage(order ?: return@setOnThrottleClickListener, supportFragmentManager)
                    gone(clOrderMaySend)
                    updateBottomSpacer()
                }
            } else {
                gone(clOrderMaySend)
            }
        } else {
            gone(clOrderMaySend)
        }

        // Runs after all visibility decisions above so the spacer matches the final state.
        updateBottomSpacer()
    }

    override fun getHeaderId(): Int {
        return R.layout.activity_customer_service_title_bar
    }

    override fun startWork() {
        super.startWork()
        // A missing or non-numeric outShopId skips the customer service fetch.
        conv?.extension?.get("outShopId")?.toLongOrNull()?.let {
            chatViewModel.getCustomerServiceInfo(it)
        }
    }

    override fun getTrackPageName(): String {
        return "page_customer_service_detail"
    }

    override fun onImageSelect() {
        // Up to nine images; cancelling does nothing.
        PhotoSelector.openCameraAndGallery(
            context = this,
            maxCount = 9,
            reason = getString(R.string.chat_camera_storage_permission_content),
            scene = PermissionScene.CHAT_SEND_IMAGE,
            listener = object : PhotoSelector.OnSelectResultListener {
                override fun onResult(result: List<LocalMedia>) {
                    chatViewModel.sendImageMessage(result, supportFragmentManager)
                }

                override fun onCancel() {}
            }
        )

        // Logged when the selector opens, whether or not images are later sent.
        Logger.viewClick(
            pageName = "page_customer_service_detail",
            viewName = BlockEnum.MESSAGE_SEND_PIC.block,
        )
    }

    override fun onItemClick(adapter: BaseQuickAdapter<ChatMessageInfo, *>, view: View, position: Int) {
        // Only TextView clicks send; their text goes out as a new text message.
        if (view is TextView) {
            val text = view.text.toString()
            chatViewModel.sendTextMessage(text, supportFragmentManager)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and non-OK results are ignored, as is an extra that is not an
        // OrderResponses.
        if (requestCode == REQUEST_CODE_ORDER_LIST && resultCode == RESULT_OK) {
            val order = data?.getSerializableExtra("order") as? OrderResponses

            if (order != null) {
                chatViewModel.sendOrderMessage(order, supportFragmentManager)
            }
        }
    }

    override fun onClick(adapter: BaseQuickAdapter<ChatMessageInfo, *>, view: View, position: Int) {
        val chatMessageInfo = adapter.getItem(position)

        // Only order messages react; their payload is UTF-8 JSON in the custom content bytes.
        if (chatMessageInfo?.isOrderMessage == true) {
            var orderInfo: OrderResponses? = null
            try {
                val data = chatMessageInfo.origin.content?.customContent?.binaryData
                if (data != null) {
                    val json = String(data, Charsets.UTF_8)
                    orderInfo = JSON.parseObject(json, OrderResponses::class.java)
                }
            } catch (e: Exception) {
                // A parse failure is logged and leaves orderInfo null, so the click is dropped
                // below.
                Logger.e(TAG, "OrderViewHolder parse order info " + e.message)
            }

            if (orderInfo == null) return

            // AppInfo.env equal to 1 selects PRE_URL; any other value selects ONLINE_URL.
            val mayCookWebUrl =
                if (AppInfo.env == 1) PRE_URL else ONLINE_URL
            var uri = Uri.parse(mayCookWebUrl)
            val builder = uri.buildUpon()

            // Each field is appended only when non-null, after the query parameters already in the
            // base URL.
            if (orderInfo.isvOrderIdStr != null) {
                builder.appendQueryParameter("isvOrderIdStr", orderInfo.isvOrderIdStr)
            }

            if (orderInfo.mixBuyerId != null) {
                builder.appendQueryParameter("mixBuyerId", orderInfo.mixBuyerId)
            }

            if (orderInfo.isvOrderId != null) {
                builder.appendQueryParameter("isvOrderId", orderInfo.isvOrderId)
            }

            if (orderInfo.isv != null) {
                builder.appendQueryParameter("isv", orderInfo.isv)
            }

            if (orderInfo.businessType != null) {
                builder.appendQueryParameter("businessType", orderInfo.businessType)
            }

            uri = builder.build()
            // The built URL is handed to the /web/open route as its "url" argument.
            com.tmall.campus.route.Router.navigation(this, "/web/open", "url" to uri.toString())
        }
    }

    fun registerKeyBoardChangeListener() {
        // The helper is kept in a field with this activity as its listener for keyboard show and
        // hide.
        softKeyBoardHelper = SoftKeyBoardHelper(this).also {
            it.setListener(this)
        }
    }

    override fun keyBoardShow(height: Int) {
        val statusBarH = StatusBarUtil.getStatusBarH(this)
        // Bottom padding equal to the keyboard height lifts the content above it; the top keeps
        // the status bar offset from initView.
        root.setPadding(0, statusBarH, 0, height)
    }

    override fun keyBoardHide(height: Int) {
        val statusBarH = StatusBarUtil.getStatusBarH(this)
        // Bottom padding returns to 0 while the status bar offset stays.
        root.setPadding(0, statusBarH, 0, 0)
    }

    /**
     * 更新底部占位空间高度
     */
    fun updateBottomSpacer() {
        // A spacer is needed while any of the three floating elements is visible; otherwise height
        // 0 with the flag false.
        if (tvSendOrder.visibility == View.VISIBLE || 
            clOrderMaySend.visibility == View.VISIBLE || 
            phoneNumberBtn.visibility == View.VISIBLE) {
            val spacerHeight = calculateSpacerHeight()
            bottomSpacerAdapter.setSpacerHeight(spacerHeight, true)
        } else {
            bottomSpacerAdapter.setSpacerHeight(0, false)
        }

        // Scrolls after every resize so the newest message stays above the spacer.
        chatRv.scrollToBottom()
    }

    /**
     * 计算占位高度
     */
    fun calculateSpacerHeight(): Int {
        var height = 0
        // The order card takes precedence rather than adding: with send-order and the card both
        // visible the result is dp_110, not dp_52 plus dp_110.
        if (tvSendOrder.visibility == View.VISIBLE || phoneNumberBtn.visibility == View.VISIBLE) {
            height = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_52).toInt()
        }
        if (clOrderMaySend.visibility == View.VISIBLE) {
            height = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_110).toInt()
        }
        return height
    }

    companion object {
        const val TAG = "CustomerServiceChatActivity"
        /**
         * Request code matched in onActivityResult for the order list result.
         */
        const val REQUEST_CODE_ORDER_LIST = 100
        /**
         * Intent key read in initData for the launch order.
         */
        const val KEY_ORDER = "order"
        const val ONLINE_URL = "https://share.campus.example/app/m-share/mine-order/laundry-detail?hideNavigator=true&from=chat"
        const val PRE_URL = "https://pre-share.campus.example/app/m-share/mine-order/laundry-detail?hideNavigator=true&from=chat"
        fun start(
            context: Context,
            conv: AIMConversation,
            otherExtUserInfo: ExtUserInfo?,
            selfUserInfo: ExtUserInfo?,
            draft: String? = null,
        ) {
            // Same path as the @Router annotation; extras carry the draft, both users' info and
            // the conversation.
            DRouter.build("/chat/customerServiceDetails")
                .putExtra("draft", draft)
                .putExtra("other", otherExtUserInfo)
                .putExtra("self", selfUserInfo)
                .putExtra("session", conv)
                .start(context)
        }
    }
}
