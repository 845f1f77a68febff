package com.cloud.sdk.cloudstorage.api

/* Stand-in (cloud storage SDK): failures of the storage server's API, by the API that failed. */

enum class ApiType { ServerConfigApi, AccessTokenApi }

open class ApiException(val apiType: ApiType, val code: Int, message: String?) : Exception(message)

/** The server answered with a business code other than 200. */
class CloudServerException(apiType: ApiType, code: Int, message: String?) : ApiException(apiType, code, message)

/** The server answered with an HTTP status other than 2xx. */
class HttpException(apiType: ApiType, code: Int, message: String?) : ApiException(apiType, code, message)
