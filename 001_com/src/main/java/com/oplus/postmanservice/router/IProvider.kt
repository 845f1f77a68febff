/*
 * Declares the source of a RemoteRouter; PostmanRouter delegates to a registered implementation.
 */
package com.oplus.postmanservice.router

interface IProvider {
    fun getRemoteRouter(): RemoteRouter
}
