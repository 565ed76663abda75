/*
 * Tracks sub-pages being pre-rendered for one instance in two pools: pages still rendering and
 * pages that finished. A page enters the rendering pool through startSubPagePreRender only while
 * both pools are empty. It moves to the finished pool on subPagePreRenderSuccess and is handed out
 * by getAndRemovePreRenderSubPage when its URL matches. Unregistering destroys and clears every
 * pooled page.
 */
package com.taobao.themis.kernel.extension.instance

import android.widget.Toast
import com.taobao.themis.kernel.TMSInstance
import com.taobao.themis.kernel.page.ITMSPage
import com.taobao.themis.kernel.utils.isDebugMode
import com.taobao.themis.utils.TMSUrlUtils
import java.util.concurrent.CopyOnWriteArrayList

class PreRenderPoolExtension(val instance: TMSInstance) : IPreRenderPoolExtension {

    /**
     * Pages whose pre-render has started but not yet reported success.
     */
    private val mSubPagePreRenderStartPool = CopyOnWriteArrayList<ITMSPage>()

    private val mSubPagePreRenderSuccessPool = CopyOnWriteArrayList<ITMSPage>()

    override fun startSubPagePreRender(page: ITMSPage): Boolean {
        if (canIPreRenderSubPage()) {
            mSubPagePreRenderStartPool.add(page)
            return true
        }
        return false
    }

    override fun subPagePreRenderSuccess(page: ITMSPage) {
        mSubPagePreRenderStartPool.remove(page)
        mSubPagePreRenderSuccessPool.add(page)
    }

    override fun getAndRemovePreRenderSubPage(pageUrl: String): ITMSPage? {
        // A matching page that is still rendering is destroyed rather than returned.
        // CopyOnWriteArrayList iterates a snapshot, so removing inside the loop is allowed.
        mSubPagePreRenderStartPool.forEach {
            if (TMSUrlUtils.compareUrl(pageUrl, it.getPageUrl())) {
                mSubPagePreRenderStartPool.remove(it)
                it.destroy()
            }
        }

        mSubPagePreRenderSuccessPool.forEach {
            if (TMSUrlUtils.compareUrl(pageUrl, it.getPageUrl())) {
                mSubPagePreRenderSuccessPool.remove(it)
                // debug模式下才用toast 做提示用户
                if (isDebugMode()) {
                    Toast.makeText(instance.getActivity(), "子页命中预渲染", Toast.LENGTH_SHORT).show()
                }
                // Only the first finished match is returned. Once it is removed,
                // clearPreRenderSubPage no longer destroys it.
                return it
            }
        }
        return null
    }

    override fun canIPreRenderSubPage(): Boolean {
        // Both pools being empty means no pre-render is pending or unclaimed.
        return mSubPagePreRenderStartPool.size == 0 && mSubPagePreRenderSuccessPool.size == 0
    }

    override fun clearPreRenderSubPage() {
        mSubPagePreRenderStartPool.forEach {
            it.destroy()
        }
        mSubPagePreRenderStartPool.clear()

        mSubPagePreRenderSuccessPool.forEach {
            it.destroy()
        }
        mSubPagePreRenderSuccessPool.clear()
    }

    override fun onUnRegister() {
        clearPreRenderSubPage()
    }

    override fun onRegister(instance: TMSInstance) {}
}
