/*
 * Gathers the shared actions of a post detail screen: opening a private chat, gating comments
 * behind login, Taobao binding and real-name checks, sending comments, confirming and then
 * publishing or deleting a post, and routing to report, detail and profile pages. Network calls go
 * through one lazily created CommunityApiService, run on Dispatchers.IO and report failures as
 * toasts. The login gates register a user-update callback before starting login and remove it if
 * login is cancelled. showPublicOrDeleteDialog calls doPublicOrDelete only after the user
 * confirms.
 */
package com.tmall.campus.community

import android.content.Context
import android.net.Uri
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import com.didi.drouter.api.DRouter
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.ResponseException
import com.tmall.campus.apicenter.handleResponseException
import com.tmall.campus.community.api.CommunityApiService
import com.tmall.campus.messager.Messager
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.CommentOnResult
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.PostOperate
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.UUIDGenerator
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * <p>
 *  帖子详情页公用的点击操作
 * </p>
 *
 */
object PostDetailUtils {

  /**
   * Created on first use and then shared by commentOnPostToServer and doPublicOrDelete.
   */
  val communityApiService by lazy {
    APICenter.get().create(CommunityApiService::class.java)
  }

  /**
   * 发起私聊
   * @param userId 加密的用户id
   * @param postInfo 帖子信息
   */
  suspend fun doChat(context: Context?, userId: String, postInfo: PostInfo? = null) {
    // The incoming id is encrypted. A null or blank result after decryption counts as a server
    // error, so no session is opened.
    val desUserId = DecryptUtil.decryptUserId(userId)
    if (desUserId.isNullOrBlank()) {
      ToastUtils.showToast(Resource.getString(R.string.common_server_error_toast))
    } else {
      Messager.createSession(context, desUserId, postInfo)
    }
  }

  /**
   * 用于验证评论/回复的场景，需要登录-》绑定淘宝-》实名认证三步验证流程
   */
  suspend fun verifyAllProcess(
    activity: FragmentActivity,
    isExecuteAfterLogin: Boolean = false,
    action: (() -> Unit)? = null
  ) {
    // When already logged in, action is passed on directly. After a fresh login, only
    // onPreChainSuccess is passed on, and it is null unless isExecuteAfterLogin is true.
    val onPreChainSuccess: (() -> Unit)? = if (isExecuteAfterLogin) action else null
    if (UserCenter.isLogin() && UserCenter.isBindTB()) {
      //2.已登录已绑定->立即检查实名认证
      CommunityUserUtils.checkAuthentication(activity, null, action)
      return
    }
    if (UserCenter.isLogin() && !UserCenter.isBindTB()) {
      //1.已登录未绑定->要求绑定
      CommunityUserUtils.showBindTipDialog(activity, null, action)
      return
    }
    if (UserCenter.isLogin()) {
      return
    }
    //0.登录->回调延迟再判断是否绑定->弹绑定dialog
    val userCallback = object : UserCallback {
      override fun callback(result: Boolean) {
        if (result) {
          CommunityUserUtils.checkTBBindStatus(activity, null, onPreChainSuccess)
        }
      }
    }
    // Registered before startLogin so the login result reaches this callback. On cancel it is
    // unregistered, so it does not stay attached after this request.
    UserCenter.registerUserUpdateHandler(userCallback)
    UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
      UserCenter.unregisterUserUpdateHandler(userCallback)
    }
    UserCenter.startLogin()
  }

  suspend fun verifyLogin(isExecuteAfterLogin: Boolean = false, action: (() -> Unit)? = null) {
    // When already logged in, the action runs immediately; after a fresh login it runs only if
    // isExecuteAfterLogin is true.
    val onPreChainSuccess: (() -> Unit)? = if (isExecuteAfterLogin) action else null
    if (UserCenter.isLogin()) {
      action?.invoke()
      return
    }
    // Runs onPreChainSuccess only when the login result is true.
    val userCallback = object : UserCallback {
      override fun callback(result: Boolean) {
        if (result) {
          onPreChainSuccess?.invoke()
        }
      }
    }
    UserCenter.registerUserUpdateHandler(userCallback)
    UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
      UserCenter.unregisterUserUpdateHandler(userCallback)
    }
    UserCenter.startLogin()
  }

  /**
   * 评论至服务端
   */
  suspend fun commentOnPostToServer(
    postId: String,
    content: String,
    parentCommentId: Long = 0, refCommentId: Long = 0,
    mediaType: String? = null, mediaListStr: String? = null, listener: (CommentOnResult) -> Unit
  ) {
    // A non-numeric post id returns silently, with no toast and no listener call.
    val postIdLong = postId.toLongOrNull() ?: return
    try {
      // The request runs synchronously on the IO dispatcher with a fresh id from UUIDGenerator on
      // each call. A null call or a null body gives a null result.
      val result = withContext(Dispatchers.IO) {
        communityApiService.commentOn(
          postIdLong, 1,
          parentCommentId, refCommentId,
          content, UUIDGenerator.newOne(),
          mediaType, mediaListStr
        )?.execute()?.body()
      }
      if (result != null) {
        // Success requires a non-blank commentId. Otherwise nothing is shown and the listener is
        // not called. A parentCommentId of 0 picks the comment toast; any other value picks the
        // reply toast.
        if (!result.commentId.isNullOrBlank()) {
          ToastUtils.showToast(
            Resource.getString(
              if (parentCommentId == 0L) R.string.comment_on_success else R.string.reply_on_success
            )
          )
          listener(result)
        }
      }
    } catch (e: ResponseException) {
      // ResponseException is caught before the generic Exception so it gets its own handling.
      e.handleResponseException()
    } catch (e: Exception) {
      ToastUtils.showToast(Resource.getString(R.string.common_server_error_toast))
    }
  }

  /**
   * 公开、删除，弹窗确认
   */
  fun showPublicOrDeleteDialog(
    activity: FragmentActivity, operate: PostOperate,
    postId: Long?, action: (() -> Unit)?
  ) {
    // A null postId means no dialog is shown.
    postId ?: return
    val isDelete = operate == PostOperate.DELETE

    val title = Resource.getString(
      if (isDelete) R.string.delete_dialog_title else R.string.public_dialog_title
    )
    val content = Resource.getString(
      if (isDelete) R.string.delete_dialog_content else R.string.public_dialog_content
    )
    NormalConfirmDialog.newInstance(
      title, content,
      Resource.getString(R.string.btn_positive_text),
      Resource.getString(R.string.btn_negative_text)
    ).apply {
      setContentGravity(Gravity.CENTER)
      // The listener receives whether the positive button was chosen, and only that case runs the
      // server call.
      setOnDismissListener { confirm ->
        if (confirm) {
          doPublicOrDelete(activity, operate, postId, action)
        }
      }
    }.show(activity.supportFragmentManager, null)
  }

  fun showUpgrade(activity: FragmentActivity?) {
    val title = Resource.getString(R.string.go_upgrade_title)
    val content = Resource.getString(R.string.go_upgrade_content)
    NormalConfirmDialog.newInstance(
      title, content,
      Resource.getString(R.string.please_go_upgrade),
      Resource.getString(R.string.btn_negative_text)
    ).apply {
      setContentGravity(Gravity.CENTER)
      setOnDismissListener { confirm ->
        if (confirm) {
          DeviceUtils.goToAppMarket()
        }
      }
    }.show(activity?.supportFragmentManager ?: return, null)
  }

  /**
   * 公开、删除至服务端
   */
  fun doPublicOrDelete(
    activity: FragmentActivity, operate: PostOperate,
    postId: Long, action: (() -> Unit)?
  ) {
    val isDelete = operate == PostOperate.DELETE
    // Runs in the activity's scope on Main, so the action and the toasts run on the main thread
    // while the request runs on IO.
    activity.launch(Dispatchers.Main) {
      try {
        val body = withContext(Dispatchers.IO) {
          communityApiService?.let { service ->
            if (isDelete) {
              service.deletePost(postId)
            } else {
              service.makePostPublic(postId)
            }
          }?.execute()?.body()
        }
        val execute = body?.result
        // The result string must be exactly "true", because toBooleanStrictOrNull is
        // case-sensitive. "True", "1" or null all lead to the error toast.
        if (execute != null && execute.toBooleanStrictOrNull() == true) {
          action?.invoke()
        } else {
          ToastUtils.showToast(Resource.getString(R.string.common_server_error_toast))
        }
      } catch (e: Exception) {
        // An exception with a null message shows nothing.
        e.message?.let {
          ToastUtils.showToast(it)
        }
      }
    }

  }

  fun reportUserPost(context: Context, userId: String?, postId: String?) {
    // Both ids are required. A blank value for either one means the page is not opened.
    if (userId.isNullOrBlank() || postId.isNullOrBlank()) return
    // The ids are appended as encoded query parameters. If parsing or building throws, the base
    // report URL is opened without them.
    val url = try {
      Uri.parse(LocalUrlConfig.REPORT_USER_URL).buildUpon()
        .appendQueryParameter("reportUserId", userId)
        .appendQueryParameter("postId", postId)
        .build().toString()
    } catch (e: Exception) {
      LocalUrlConfig.REPORT_USER_URL
    }
    context.openWebViewUrl(url)
  }

  /**
   * 帖子详情
   */
  fun goPostDetail(
    context: Context,
    postId: String?,
    preload: String?,
    data: PostInfo?
  ) {
    // Only postId is required. preload and data may be passed on as null extras.
    postId ?: return
    DRouter.build("/post/detail")
      .putExtra("postId", postId)
      .putExtra("preload", preload)
      .putExtra("postInfo", data)
      .start(context)
  }

  /**
   * 自己 或 他人主页
   */
  fun goProfilePostPage(
    context: Context?,
    isOneself: Boolean,
    userId: String? = null,
    postInfo: PostInfo? = null
  ) {
    // Both branches use the same route. Only the other-user branch adds the uid and postInfo
    // extras, and the own-profile branch returns when context is null.
    if (isOneself) {
      //自己的主页
      DRouter.build("/user/profile").start(context ?: return)
    } else {
      //其他用户主页
      DRouter.build("/user/profile")
        .putExtra("uid", userId)
        .putExtra("postInfo", postInfo)
        .start(context)
    }
  }

}
