/*
 * Supplies the list of Menu entries that a router exposes.
 */
package com.oplus.postmanservice.router

interface RemoteRouter {
    fun getMenu(): List<Menu>
}
