package com.oplus.postmanservice.protocol.bean

/**
 * The parent class of all requests.
 */
open class Request
