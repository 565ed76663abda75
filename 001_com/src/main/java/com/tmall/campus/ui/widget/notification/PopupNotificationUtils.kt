/*
 * Shows and dismisses a single popup notification on the main thread, launched through the app
 * context's launch extension with Dispatchers.Main. One PopupNotification is shared through a weak
 * reference, so it can be collected once nothing else holds it. show reuses the live instance or
 * creates and stores a new one, then updates it and shows it. dismiss acts only if that instance
 * still exists, and both methods return the launched Job.
 */
package com.tmall.campus.ui.widget.notification

import android.graphics.drawable.Drawable
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.launch
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

object PopupNotificationUtils {
    private var notificationRef: WeakReference<PopupNotification>? = null

    fun show(imageUrl: String?, icon: Drawable?, title: String?, content: String?): Job {
        return AppInfo.appContext.launch(Dispatchers.Main) {
            // init
            val notification = notificationRef?.get() ?: PopupNotification(AppInfo.appContext)
            // Stores the instance only when the reference is empty or has been cleared, so a live
            // notification is kept and reused rather than replaced.
            run {
                if (notificationRef?.get() == null) {
                    notificationRef = WeakReference(notification)
                }
            }

            // update/show
            notificationRef?.get()?.run {
                // The local notification keeps a strong reference for the whole block, so this
                // get() yields the same instance that was just stored.
                update(imageUrl, icon, title, content)
            }
            notificationRef?.get()?.run {
                show()
            }
        }
    }

    fun dismiss(): Job {
        return AppInfo.appContext.launch(Dispatchers.Main) {
            notificationRef?.get()?.run {
                dismiss()
            }
        }
    }
}
