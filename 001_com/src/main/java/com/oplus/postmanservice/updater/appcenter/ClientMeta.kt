/*
 * Holds device and client attributes as mutable strings; every field must be given when it is
 * built.
 */
package com.oplus.postmanservice.updater.appcenter

data class ClientMeta(
    var model: String,
    var androidVersionCode: String,
    var region: String,
    var language: String,
    var channel: String,
    var colorOsCode: String,
    var imei: String
)
