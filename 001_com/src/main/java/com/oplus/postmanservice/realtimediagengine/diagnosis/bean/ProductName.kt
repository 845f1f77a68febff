/*
 * Value holder for a device model name, compared by value.
 */
package com.oplus.postmanservice.realtimediagengine.diagnosis.bean

data class ProductName(val modelName: String)
