/*
 * Video view that gives a path to the inherited media player and picks how based on the path. A
 * content URI is set and prepared at once. Any other path is treated as remote: the user-center
 * service is looked up through the router, a launched block reads the current user's stored
 * cookie, and then the data source is set with a Cookie header and prepared on the main
 * dispatcher.
 */
package com.tmall.campus.photoselector

import android.content.Context
import android.net.Uri
import android.util.AttributeSet

import com.didi.drouter.api.DRouter
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.widget.MediaPlayerView
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.utils.UserCookieKV
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MyMediaPlayerView : MediaPlayerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun start(path: String) {
        try {
            // Content URIs are local, so no headers or session lookup are needed.
            if (PictureMimeType.isContent(path)) {
                mediaPlayer.setDataSource(context,
                        Uri.parse(path))
                mediaPlayer.prepareAsync()
            } else {
                // Remote sources need the user's session cookie in the request headers
                DRouter.build(IUserCenter::class.java).getService()?.let {
                    context.launch {
                        val uid = it.getUID()
                        // A null UID falls back to an empty key for the cookie lookup.
                        val cookie = UserCookieKV.getCookie(uid ?: "")
                        val map = hashMapOf<String, String>()
                        map["Cookie"] =
                                "dd_sid=${cookie}"
                        // The cookie is read inside the launched block, but setDataSource and
                        // prepareAsync are switched back to the main dispatcher.
                        withContext(Dispatchers.Main){
                            mediaPlayer.setDataSource(context,
                                    Uri.parse(path),map)
                            mediaPlayer.prepareAsync()
                        }
                    }
                }

            }
        } catch (e: Exception) {
            // Failures in setting the data source are printed and the view is left unprepared.
            e.printStackTrace()
        }
    }
}
