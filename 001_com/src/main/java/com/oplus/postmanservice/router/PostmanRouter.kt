/*
 * Forwards getRemoteRouter to the provider from setProvider, which must run first, otherwise the
 * lateinit access throws.
 */
package com.oplus.postmanservice.router

object PostmanRouter: IProvider {
    private lateinit var mProvider: IProvider
    @JvmStatic
    fun setProvider(provider: IProvider) {
        mProvider = provider
    }

    override fun getRemoteRouter(): RemoteRouter {
        return mProvider.getRemoteRouter()
    }
}
