/*
 * Opens the post-publishing page in response to a web bridge call. The context must be a
 * FragmentActivity; if it is not, the callback gets "invalid context" and nothing opens. On the
 * main dispatcher, the user status is checked first, and only then is "/publish/post" opened
 * through WVCallbackManager so the result can reach the callback. A non-null config travels with
 * it under KEY_PUBLISH_CONFIG.
 */
package com.tmall.campus.community.post

import android.content.Context
import android.taobao.windvane.jsbridge.WVCallBackContext
import androidx.fragment.app.FragmentActivity
import com.didi.drouter.annotation.Service
import com.tmall.campus.community.CommunityUserUtils
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.route.WVCallbackManager
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import kotlinx.coroutines.Dispatchers

@Service(function = [IPublisher::class])
class PublishService : IPublisher {

    companion object {
        const val KEY_PUBLISH_CONFIG = "publish_config"
    }

    override fun openPublisher(
        context: Context,
        publishConfig: PublishConfig?,
        callback: WVCallBackContext?
    ) {
        // Only a FragmentActivity can run the launch below, so any other context returns early
        // after reporting the error.
        val fragmentActivity = context as? FragmentActivity
            ?: run {
                callback?.safeError("invalid context")
                return
            }
        fragmentActivity.launch(Dispatchers.Main) {
            // Both branches run the same user check and route; they differ only in whether the
            // config extra is attached.
            if(publishConfig != null){
                CommunityUserUtils.checkUserStatus(fragmentActivity, callback, action = {
                    WVCallbackManager.openUriForResult(
                        context,
                        "/publish/post",
                        callback,
                        KEY_PUBLISH_CONFIG to publishConfig
                    )
                })
            }else{
                CommunityUserUtils.checkUserStatus(fragmentActivity, callback, action = {
                    WVCallbackManager.openUriForResult(
                        context,
                        "/publish/post",
                        callback)
                })
            }
        }
    }

}
