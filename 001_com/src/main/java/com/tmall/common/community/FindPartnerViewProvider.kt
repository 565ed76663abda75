/*
 * Resolves the ICommunityProvider service through DRouter on first access and reuses it after
 * that.
 */
package com.tmall.common.community

import com.didi.drouter.api.DRouter
import com.tmall.campus.ui.widget.community.ICommunityProvider

internal val provider by lazy {
    DRouter.build(ICommunityProvider::class.java).getService()
}
