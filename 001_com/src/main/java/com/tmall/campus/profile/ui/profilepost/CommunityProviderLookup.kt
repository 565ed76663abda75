/*
 * Singleton supplier that fetches the ICommunityProvider service from DRouter on each call and
 * casts it to that interface.
 */
package com.tmall.campus.profile.ui.profilepost

import com.didi.drouter.api.DRouter
import com.tmall.campus.ui.widget.community.ICommunityProvider

object CommunityProviderLookup : () -> ICommunityProvider {
    override fun invoke(): ICommunityProvider {
        return DRouter.build(ICommunityProvider::class.java)
            .getService() as ICommunityProvider
    }
}
