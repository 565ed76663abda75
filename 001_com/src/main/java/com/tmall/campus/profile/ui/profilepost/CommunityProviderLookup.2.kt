package com.tmall.campus.profile.ui.profilepost

import com.didi.drouter.api.DRouter
import com.tmall.campus.ui.widget.community.ICommunityProvider

/**
 * Looks up the community provider through DRouter on each call instead of caching one instance.
 */
private object CommunityProviderLookup :()->ICommunityProvider{
    override fun invoke(): ICommunityProvider {
        return DRouter.build(ICommunityProvider::class.java)
            .getService() as ICommunityProvider
    }

}
