/*
 * On each call, looks up the AuthenticationResolver entry in ServiceLocator and returns what its
 * create() yields, cast to AuthenticationResolver.
 */
package com.tmall.campus.ui.widget.community

import app.core.base.service.AuthenticationResolver
import app.module.service.core.ServiceLocator

object UserCenterProvider : Function0<AuthenticationResolver> {
    override fun invoke(): AuthenticationResolver {
        return ServiceLocator.get(AuthenticationResolver::class.java).create() as AuthenticationResolver
    }
}
