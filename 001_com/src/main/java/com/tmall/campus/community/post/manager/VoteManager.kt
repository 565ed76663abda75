/*
 * Sends a user's vote through a shared PostViewModel and relays each vote result as a VoteEvent on
 * LiveEventBus. Construction observes the view model's results and hooks the activity lifecycle so
 * ON_DESTROY removes that observer through clear. postVote submits at once when logged in;
 * otherwise it parks a one-shot login callback in a list shared by every instance and starts
 * login.
 */
package com.tmall.campus.community.post.manager

import android.util.Log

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
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PostVoteResult
import com.tmall.campus.ui.widget.community.VoteEvent
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.launch

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Only a weak reference is kept as a field, so each later use first checks that the activity still
 * exists.
 */
class VoteManager(activity: FragmentActivity) {
    private val weakActivity = WeakReference(activity)
    /**
     * Lazy, so the first access from registerVoteData during init fetches the activity-scoped
     * PostViewModel.
     */
    val viewModel: PostViewModel by lazy {
        ViewModelProvider(activity)[PostViewModel::class.java]
    }
    /**
     * Kept so clear can remove exactly the observer registered here.
     */
    private var voteObserver: Observer<PostVoteResult>? = null

    init {
        registerVoteData()
        weakActivity.get()?.addLifecycleObserver()
    }

    fun LifecycleOwner.addLifecycleObserver() {
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                Log.e(TAG, "onDestroy")
                clear()
            }
        })
    }

    fun registerVoteData() {
        voteObserver = Observer {
            LiveEventBus.send(VoteEvent(it.postId, it.voteId, it.voteOptionId), false)
        }
        // If the activity is already gone, the observer is created but never attached, and clear's
        // later removal then has no effect.
        viewModel.postVoteLiveData.observe(weakActivity.get() ?: return, voteObserver!!)
    }

    fun postVote(postId: String, voteId: String, voteOptionId: String) {
        weakActivity.get()?.let { activity ->
            activity.launch(Dispatchers.Main) {
                // Not logged in: start login and submit the vote once login succeeds
                if (!UserCenter.isLogin()) {
                    // One-shot: it unregisters and forgets itself on its first call whatever the
                    // result, and only a true result submits the vote.
                    val callback = object : UserCallback {
                        override fun callback(result: Boolean) {
                            UserCenter.unregisterUserUpdateHandler(this)
                            pendingLoginCallbacks.remove(this)
                            if (result) {
                                // Relaunched on Main so the vote is posted from the main thread
                                // whichever thread delivers the callback.
                                activity.launch(Dispatchers.Main) {
                                    viewModel.postVote(postId, voteId, voteOptionId)
                                }
                            }
                        }
                    }
                    UserCenter.registerUserUpdateHandler(callback)
                    pendingLoginCallbacks.add(callback)
                    // A cancelled login never reaches the callback with success, so the pending
                    // handlers are dropped here instead. The cancel slot keeps one handler, replaced
                    // by each register, so it drops every pending callback and captures none.
                    UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
                        pendingLoginCallbacks.forEach { pending ->
                            UserCenter.unregisterUserUpdateHandler(pending)
                        }
                        pendingLoginCallbacks.clear()
                    }
                    UserCenter.startLogin()
                } else {
                    viewModel.postVote(postId, voteId, voteOptionId)
                }
            }
        }
    }

    /**
     * A null list gives false and an empty list gives true. userVoted is parsed strictly, so only
     * exactly "true" blocks voting: for values "false", null, "true" the third returns false,
     * while "TRUE" parses to null and is ignored.
     */
    fun isAllowVote(list: List<PostInfo.VoteOptions?>?): Boolean {
        if (list == null) return false
        for (voteOptions in list) {
            if (voteOptions?.userVoted?.toBooleanStrictOrNull() == true) {
                return false
            }
        }
        return true
    }

    /**
     * Only undoes the vote-result observation; callbacks still waiting in the shared pending list
     * are left in place.
     */
    fun clear() {
        voteObserver?.let {
            viewModel.postVoteLiveData.removeObserver(it)
        }
    }

    companion object {
        const val TAG = "VoteManager"
        // Callbacks may fire on any thread, so the list is safe to change while iterated.
        private val pendingLoginCallbacks = CopyOnWriteArrayList<UserCallback>()
    }
}
