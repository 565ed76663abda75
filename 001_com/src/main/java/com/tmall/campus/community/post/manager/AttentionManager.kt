/*
 * Handles following and unfollowing another user from an activity. postAttention first makes sure
 * the user is logged in, starting login and retrying after it succeeds if needed, and then
 * handleAttention picks the request from the last known follow status. Unfollowing goes through a
 * confirmation dialog first. Results come back on the view model's postAttentionLiveData, and the
 * observer set up in init passes each one to the callback and broadcasts it as an AttentionEvent.
 * The activity is held weakly, and the observer is removed once the activity reaches ON_DESTROY.
 */
package com.tmall.campus.community.post.manager

import android.util.Log
import android.view.Gravity

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider

import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.bean.FollowType
import com.tmall.campus.ui.bean.PostAttentionResult
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.AttentionEvent
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.launch

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers

class AttentionManager(activity: FragmentActivity, private val callback: AttentionCallback) {

    companion object {
        const val TAG = "AttentionManager"
    }

    private val weakActivity: WeakReference<FragmentActivity> = WeakReference(activity)
    /**
     * ViewModelProvider scoped to the activity returns the same PostViewModel that other users in
     * that activity get, so their requests also reach this observer.
     */
    val viewModel by lazy { ViewModelProvider(activity).get(PostViewModel::class.java) }

    private var attentionObserver: Observer<PostAttentionResult>? = null
    private var havanaId: String? = null

    init {
        registerAttentionData()
        val owner = weakActivity.get()
        if (null != owner) {
            addLifecycleObserver(owner)
        }
    }

    /**
     * Ties cleanup to the owner's destruction, so the LiveData observer is removed without callers
     * having to call clear themselves.
     */
    fun addLifecycleObserver(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                Log.e(TAG, "onDestroy")
                clear()
            }
        })
    }

    fun registerAttentionData() {
        // Each result updates the caller's view and is also broadcast, so other screens showing
        // the same user can refresh their follow state.
        attentionObserver = Observer { result ->
            callback.updateFollowView(result.havanaId, result.status)
            LiveEventBus.send(
                AttentionEvent(
                    result.havanaId,
                    result.status
                ),
                false
            )
        }
        // If the activity is already gone, nothing is observed, but attentionObserver stays set;
        // clear still works because removing an unregistered observer has no effect.
        viewModel.postAttentionLiveData.observe(weakActivity.get() ?: return, attentionObserver!!)
    }

    fun postAttention(homepageHavanaId: String, lastFollowStatus: String?, channal: FollowChannal) {
        // The id is stored before the activity check, so it is updated even if the request is
        // dropped.
        havanaId = homepageHavanaId
        val activity = weakActivity.get() ?: return
        activity.launch(Dispatchers.Main) {
            if (UserCenter.isLogin()) {
                handleAttention(homepageHavanaId, lastFollowStatus, channal)
            } else {
                val userCallback = object : UserCallback {
                    override fun callback(result: Boolean) {
                        // The handler unregisters itself on its first call, so one login event
                        // leads to at most one attention request.
                        UserCenter.unregisterUserUpdateHandler(this)
                        if (result) {
                            activity.launch(Dispatchers.Main) {
                                handleAttention(
                                    homepageHavanaId,
                                    lastFollowStatus,
                                    channal
                                )
                            }
                        }
                    }
                }
                UserCenter.registerUserUpdateHandler(userCallback)

                // If login is cancelled, the pending handler is removed so a later, unrelated
                // login does not replay this request.
                UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
                    UserCenter.unregisterUserUpdateHandler(userCallback)
                }
                UserCenter.startLogin()
            }
        }
    }

    suspend fun handleAttention(
        havanaId: String,
        lastFollowStatus: String?,
        channal: FollowChannal
    ) {
        // UNFOLLOW and FANS_FOLLOWED send a follow request right away, while ALL_FOLLOWED and
        // FOLLOWED need confirmation first; null or any other status does nothing.
        when (lastFollowStatus) {
            FollowStatus.UNFOLLOW.status,
            FollowStatus.FANS_FOLLOWED.status -> {
                viewModel.postAttention(
                    havanaId,
                    FollowType.FOLLOW.type,
                    channal
                )
            }
            FollowStatus.ALL_FOLLOWED.status,
            FollowStatus.FOLLOWED.status -> {
                //取关
                showAttentionDialog(havanaId, channal)
            }
        }
    }

    fun showAttentionDialog(havanaId: String, channal: FollowChannal) {
        val activity = weakActivity.get() ?: return
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(R.string.cancel_attention_dialog_title),
            Resource.getString(R.string.cancel_attention_dialog_content),
            Resource.getString(R.string.btn_positive_text),
            Resource.getString(R.string.btn_negative_text)
        )
        dialog.setContentGravity(Gravity.CENTER)

        // The unfollow request is sent only when the dialog reports true on dismiss; any other
        // dismissal leaves the follow state unchanged.
        dialog.setOnDismissListener {
            if (it) {
                activity.launch {
                    viewModel.postAttention(
                        havanaId, FollowType.UNFOLLOW.type,
                        channal
                    )
                }
            }
        }

        dialog.show(activity.supportFragmentManager, null)
    }

    /**
     * Detaches only the observer from this instance, so other observers of the shared view model
     * keep receiving results.
     */
    fun clear() {
        attentionObserver?.let {
            viewModel.postAttentionLiveData.removeObserver(it)
        }
    }
}
