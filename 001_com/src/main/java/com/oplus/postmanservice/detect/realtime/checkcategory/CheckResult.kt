/*
 * Mutable pair of a nullable result and a nullable hint with value equality. equals compares both
 * fields. hashCode is 31 times the hash of result plus the hash of hint, counting null as 0, so
 * two null fields give 0.
 */
package com.oplus.postmanservice.detect.realtime.checkcategory

class CheckResult(
    var result: String?,
    var hint: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheckResult) return false

        if (result != other.result) return false
        if (hint != other.hint) return false

        return true
    }

    override fun hashCode(): Int {
        var result = result?.hashCode() ?: 0
        result = 31 * result + (hint?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CheckResult(result=$result, hint=$hint)"
    }
}
