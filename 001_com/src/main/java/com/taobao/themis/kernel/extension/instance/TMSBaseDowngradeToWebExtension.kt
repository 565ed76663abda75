/*
 * Base downgrade-to-web extension whose downgradeToWeb does nothing unless a subclass overrides
 * it.
 */
package com.taobao.themis.kernel.extension.instance

import com.taobao.themis.kernel.page.ITMSPage

abstract class TMSBaseDowngradeToWebExtension : IDowngradeToWebExtension{

    override fun downgradeToWeb(page: ITMSPage) {}

}
