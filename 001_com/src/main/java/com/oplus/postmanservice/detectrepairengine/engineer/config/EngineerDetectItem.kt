/*
 * Holds one configured item's id and whether it needs a timeout.
 */
package com.oplus.postmanservice.detectrepairengine.engineer.config

data class EngineerDetectItem(val id:String,var needTimeOut:Boolean)
