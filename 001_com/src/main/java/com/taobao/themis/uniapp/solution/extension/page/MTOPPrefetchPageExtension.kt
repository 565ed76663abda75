/*
 * Requests an MTOP prefetch when a page registers, passing the page to the instance's
 * IMTOPPrefetchExtension. It skips pages with no model id, instance URLs that fail to parse, and
 * the page whose id matches the parsed URL's page id.
 */
package com.taobao.themis.uniapp.solution.extension.page

import com.taobao.themis.kernel.page.ITMSPage
import com.taobao.themis.kernel.utils.TMSUniAppUtils
import com.taobao.themis.uniapp.solution.extension.instance.IMTOPPrefetchExtension

class MTOPPrefetchPageExtension(val page: ITMSPage) : IMTOPPrefetchPageExtension {
    override fun onBindContext() {
        super.onBindContext()
    }

    override fun onUnRegister() {
        super.onUnRegister()
    }

    override fun onRegister(page: ITMSPage) {
        super.onRegister(page)
        val pageModel = page.pageParams.pageModel
        // A null id has nothing to compare with the parsed page id, so registration ends here.
        if (pageModel.id == null) {
            return
        }
        val parseUniAppUrl = TMSUniAppUtils.parseUniAppUrl(page.instance.url)
        if (null == parseUniAppUrl) {
            return
        }
        // The page addressed by the instance URL itself is not prefetched here
        if (parseUniAppUrl.pageId == pageModel.id!!) {
            return
        }
        // If the instance has no such extension, the lookup yields null and no prefetch happens.
        page.instance.getExtension(IMTOPPrefetchExtension::class.java)
            ?.prefetch(page)
    }
}
