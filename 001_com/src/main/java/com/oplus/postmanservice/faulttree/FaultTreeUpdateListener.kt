package com.oplus.postmanservice.faulttree

/**
 * Receives the current snapshot id on registration and again after each saved update.
 */
interface FaultTreeUpdateListener {

    /**
     * fault tree updated can responding here
     */
    fun onFaultTreeUpdated(id: Long)
}
