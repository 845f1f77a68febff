package com.cloud.sdk.cloudstorage.http

import java.io.IOException

/** Stand-in (cloud storage SDK): the server config (e.g. the file key) can't be used. */
class ConfigException(message: String) : IOException(message)
