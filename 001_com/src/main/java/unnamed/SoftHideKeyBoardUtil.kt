package unnamed

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * For full-screen pages whose window does not resize for the soft keyboard: shrinks the content
 * view to the visible area while the keyboard is up, so inputs stay above it.
 */
class SoftHideKeyBoardUtil(activity: Activity) {
    private val childOfContent: View? =
        (activity.findViewById<View>(android.R.id.content) as? FrameLayout)?.getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        childOfContent?.viewTreeObserver?.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val child = childOfContent ?: return
        val rect = Rect()
        child.getWindowVisibleDisplayFrame(rect)
        val usableHeightNow = rect.bottom - rect.top
        if (usableHeightNow == usableHeightPrevious) return
        val fullHeight = child.rootView.height
        val keyboardHeight = fullHeight - usableHeightNow
        val params = child.layoutParams ?: return
        params.height = if (keyboardHeight > fullHeight / 4) fullHeight - keyboardHeight else FrameLayout.LayoutParams.MATCH_PARENT
        child.requestLayout()
        usableHeightPrevious = usableHeightNow
    }
}
