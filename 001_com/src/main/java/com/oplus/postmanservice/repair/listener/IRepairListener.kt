/*
 * Callback contract that receives a repair's name and its result, both as strings.
 */
package com.oplus.postmanservice.repair.listener

interface IRepairListener {
    fun onRepairResult(name: String, result: String)
}
