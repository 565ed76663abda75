/*
 * Resolves the AiCategoryProvider service through the Router on first access and keeps that
 * instance for later uses.
 */
package com.tmall.campus.ui.widget.community

import app.platform.core.business.community.data.AiCategoryProvider
import com.tmall.campus.route.Router

internal val aiCategoryProviderInit = lazy {
    Router.service(AiCategoryProvider::class.java).navigation() as AiCategoryProvider
}
