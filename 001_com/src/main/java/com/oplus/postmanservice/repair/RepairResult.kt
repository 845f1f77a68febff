/*
 * Declares an empty singleton object with no members or state.
 */
package com.oplus.postmanservice.repair

object RepairResult
