/*
 * Supplies the remote router implementation through the router's IProvider interface.
 */
package com.oplus.postmanservice

import com.oplus.postmanservice.remotediagnosis.RemoteRouterImp
import com.oplus.postmanservice.router.IProvider
import com.oplus.postmanservice.router.RemoteRouter

class PostmanRouterProvider : IProvider {

    override fun getRemoteRouter(): RemoteRouter {
        // A new router is created on every call.
        return RemoteRouterImp()
    }
}
