/*
 * One requested repair: the item id plus its string parameters for the task.
 */
package com.oplus.postmanservice.detectrepairengine.repair

data class RepairItemInfo(val id: String, val para: Map<String, String>)
