/*
 * Callback contract for the outcome and loss of a connection.
 */
package com.oplus.postmanservice

interface ConnectListener {
    fun onConnectFail()
    fun onConnectSuccess()
    fun onDisconnect()
}
