/*
 * Thrown to end the update chain early; logError logs and reports each case.
 */
package com.oplus.postmanservice.faulttree.update

internal sealed class FaultTreeUpdateError : Exception() {
    object FaultTreeNoUpdate : FaultTreeUpdateError()
    object RuleNoUpdate : FaultTreeUpdateError()
    object ServiceError : FaultTreeUpdateError()
}
